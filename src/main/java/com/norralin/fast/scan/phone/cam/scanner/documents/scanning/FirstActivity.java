/*
 * Home screen that pages through feature cards in a ViewPager2 with matching tabs and opens the
 * feature of the current page when onFeatureClick is called; the activity itself is handed to
 * FeaturePagerAdapter. setupViewPager runs in onCreate before any click can arrive, since
 * onFeatureClick reads viewPager. For users who have not purchased, an adaptive banner is loaded
 * into adContainer, and the AdView is paused, resumed and destroyed with the activity. Purchased
 * users never get an AdView, and the container is hidden.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.GenerateScanCode;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.idcard.IdCardScanner;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.signature.SignatureActivity;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.DepthPageTransformer;
import app.scanner.feature.FeaturePagerAdapter;
import app.scanner.feature.OnFeatureClickListener;

import com.google.android.material.tabs.TabLayoutMediator;

public class FirstActivity extends AppCompatActivity implements OnFeatureClickListener {


    public ViewPager2 viewPager;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Maps a page index to its screen. Pages 0 and 1 open SelectTakeImageActivity with
     * isForDocument true and false, 2 opens IdCardScanner, 3 opens SignatureActivity, and 4 and 5
     * open GenerateScanCode with isForBarCode true and false. Any other index does nothing, and an
     * exception from startActivity is swallowed so the user simply stays here.
     */
    public final void openPage(int position) {
        switch (position) {
            case 0:
                try {
                    startActivity(new Intent(this, SelectTakeImageActivity.class).putExtra("isForDocument", true));
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    startActivity(new Intent(this, SelectTakeImageActivity.class).putExtra("isForDocument", false));
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    startActivity(new Intent(this, IdCardScanner.class));
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    startActivity(new Intent(this, SignatureActivity.class));
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    startActivity(new Intent(this, GenerateScanCode.class).putExtra("isForBarCode", true));
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    startActivity(new Intent(this, GenerateScanCode.class).putExtra("isForBarCode", false));
                } catch (Exception e) {
                }
                break;
        }
    }

    public final void setupViewPager() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(new DepthPageTransformer());
        viewPager.setAdapter(new FeaturePagerAdapter(this));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The mediator creates one tab per adapter page and keeps tab selection and paging in
        // sync; the empty lambda leaves the tabs without text or icons.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // No per-tab configuration is applied
        }).attach();

        // Set initial position if provided
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key defaults to page 0; a value past the last page is clamped by
            // ViewPager2 to the last valid page.
            int initialPosition = bundle.getInt("viewPagerPosition", 0);
            viewPager.setCurrentItem(initialPosition);
        }
    }

    @Override
    public void onFeatureClick() {
        // Opens the feature of the page currently shown
        int position = viewPager.getCurrentItem();
        openPage(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        setupViewPager();

        adContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {

            // Any exception while building or loading the ad is ignored; adView may then already
            // be set, so the lifecycle methods below still act on it.
            try {
                // The AdView is created and loaded but only added to the container once onAdLoaded
                // fires; on failure the container is emptied and hidden so no blank space remains.
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                // The size comes from AdUtils.createAdSize using the container, so adContainer
                // must be looked up before this point.
                adView.setAdSize(AdUtils.createAdSize(this, adContainer));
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
            } catch (Exception e) {

            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    public void onPause() {
        // Called before super.onPause, mirroring onResume, which calls resume() after super.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling resume() after super.onResume() mirrors onPause; adView is null for purchased
        // users, hence the null checks.
        if (adView != null) adView.resume();
    }
}
