/*
 * Menu screen that sends the user to the saved-file folders. Six tiles each open a viewer: five
 * open OpenGalleryFolderActivity with a folderName extra naming the folder, and one opens
 * OpenPdfFolderActivity. onCreate picks one of two layouts from AdUtils.currentIndex, wires the
 * tiles to onClick, and builds a banner ad unless the app is marked purchased. Leaving by back
 * press or the toolbar arrow goes through showAdAndFinish, so AdManager can show an ad first. The
 * banner's pause, resume and destroy follow the activity lifecycle.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

public class FoldersMenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only when the app is not purchased, so it stays null otherwise, and the lifecycle
     * methods check for that.
     */
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * finish runs only inside onAdClosed, so the activity stays open until AdManager invokes that
     * callback; back press and the toolbar arrow both come here.
     */
    public final void showAdAndFinish() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }



    public final void setupToolbar() {
        // Any failure, such as a layout without the toolbar id, is swallowed, and the screen then
        // has no navigation handler.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // currentIndex 1 selects the purple icon to match the _new layout that onCreate
            // chooses for the same index.
            if (AdUtils.currentIndex == 1){
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdAndFinish();
                }
            });
        } catch (Exception e2) {
        }

    }

    @Override
    public void onBackPressed() {
        showAdAndFinish();
    }

    public void onClick(View v) {
        try {
            // The folderName extra is the only data each gallery tile passes on; the PDF tile
            // opens a separate activity with no extra.
            switch (v.getId()) {
                case R.id.layout_barcode:
                    startActivity(new Intent(this,
                            OpenGalleryFolderActivity.class).putExtra(
                            "folderName", "Barcode"));
                    break;
                case R.id.layout_document:
                    startActivity(new Intent(this,
                            OpenGalleryFolderActivity.class).putExtra(
                            "folderName", "DocScanner"));
                    break;
                case R.id.layout_id_card:
                    startActivity(new Intent(this,
                            OpenGalleryFolderActivity.class).putExtra(
                            "folderName", "IdCard"));
                    break;
                case R.id.layout_pdf:
                    startActivity(new Intent(this, OpenPdfFolderActivity.class));
                    break;
                case R.id.layout_qr:
                    startActivity(new Intent(this,
                            OpenGalleryFolderActivity.class).putExtra(
                            "folderName", "QRCode"));
                    break;
                case R.id.layout_signature:
                    startActivity(new Intent(this,
                            OpenGalleryFolderActivity.class).putExtra(
                            "folderName", "Signature"));
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain the toolbar, the six tile ids and adaptive_banner, because the
        // tile listeners and the purchased branch use findViewById results outside any try block.
        if ( AdUtils.currentIndex == 1){
            this.setContentView(R.layout.activity_folders_menu_new);
        } else {
            this.setContentView(R.layout.activity_folders_menu);
        }

        setupToolbar();
        findViewById(R.id.layout_id_card).setOnClickListener(this);
        findViewById(R.id.layout_document).setOnClickListener(this);
        findViewById(R.id.layout_signature).setOnClickListener(this);
        findViewById(R.id.layout_pdf).setOnClickListener(this);
        findViewById(R.id.layout_barcode).setOnClickListener(this);
        findViewById(R.id.layout_qr).setOnClickListener(this);

        adContainer = findViewById(R.id.adaptive_banner);

        // Purchased users get no AdView at all and the container is hidden.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                adView.setAdSize(AdUtils.createAdSize(this, adContainer));
                // On failure the container is emptied and hidden; on success any earlier child is
                // removed before the AdView is added, so it is never attached twice.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignored) {}
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        // adView is null for purchased users or if its constructor threw.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }
}
