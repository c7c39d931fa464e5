/*
 * Lists the non-empty files of an app-specific PDF folder on external storage as a thumbnail grid,
 * and offers delete, share and open actions through one reusable dialog view. onCreate picks
 * layouts by AdUtils.currentIndex, starts a banner and a native ad unless AppPrefs reports a
 * purchase, builds the folder path and fills pdfFiles. The native ad is placed inside the dialog
 * view. PdfAdapter reads pdfFiles directly, so each change to that list must be followed by an
 * adapter notification. A row click passes its current position to showOptionsDialog, whose
 * listeners act on pdfFiles at that index, and the lifecycle callbacks pause, resume and destroy
 * the held ads.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import com.norralin.fast.scan.phone.cam.scanner.documents.utils.model.GalleryImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenPdfFolderActivity extends AppCompatActivity {
    /**
     * Shared AppPrefs instance, read again in showOptionsDialog to hide the dialog's ad slot after
     * a purchase.
     */
    public AppPrefs adHelper;
    public FrameLayout bannerContainer;
    /**
     * Stays null when the user has purchased or the AdView could not be created, so every
     * lifecycle callback null-checks it.
     */
    public AdView bannerAdView;
    /**
     * Most recently loaded native ad; replaced on each load and released in onDestroy.
     */
    public UnifiedNativeAd nativeAd;
    public File pdfDir;
    /**
     * Backing list for PdfAdapter; index i here is adapter position i, which the dialog listeners
     * rely on.
     */
    public List<GalleryImage> pdfFiles;
    public TextView messageView;
    /**
     * Null until loadPdfFiles finds at least one entry in the folder.
     */
    public PdfAdapter adapter;

    /**
     * The icon variant follows AdUtils.currentIndex, and back navigation finishes the activity.
     * Any exception, such as a layout without the toolbar id, is swallowed so onCreate continues.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (AdUtils.currentIndex == 1) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A currentIndex of 1 selects the "_new" layouts here and in every later branch; any other
        // value uses the default layouts.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_open_gallery_folder_new);
        } else {
            setContentView(R.layout.activity_open_gallery_folder);
        }
        setupToolbar();
        adHelper = AppPrefs.getInstance();
        bannerContainer = findViewById(R.id.adaptive_banner);
        // Inflated before the ad block because loadNativeAd fills this view's ad_container;
        // showOptionsDialog later reuses the same view instead of inflating again.
        if (AdUtils.currentIndex == 1) {
            this.dialogView = LayoutInflater.from(OpenPdfFolderActivity.this).inflate(R.layout.open_delete_pdf_dialog_new, null);
        } else {
            this.dialogView = LayoutInflater.from(OpenPdfFolderActivity.this).inflate(R.layout.open_delete_pdf_dialog, null);
        }

        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(getString(R.string.banner_ad_id));
                // The adaptive size is computed from the container so the banner matches its
                // width.
                bannerAdView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAdView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
            } catch (Exception e) {
            }
            // The request targets the dialog's ad slot, so an ad can already be in place when the
            // dialog first opens.
            loadNativeAd(dialogView.findViewById(R.id.ad_container));
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        // The add-photos button is hidden and the empty-folder text is prepared here; only
        // loadPdfFiles makes that text visible.
        findViewById(R.id.addPhotos).setVisibility(View.GONE);
        messageView = findViewById(R.id.tvMessage);
        messageView.setText("no pdf to show.");
        TextView textView = findViewById(R.id.TvTitle);
        textView.setText("PDF");

        // The path is <external storage root>/<app_name>/PDF. File drops the trailing separator,
        // so the result names the folder itself.
        pdfDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getString(R.string.app_name) + File.separator + "PDF" + File.separator);
        // If mkdirs fails, the isDirectory check below skips loading, leaving pdfFiles empty and
        // no adapter attached.
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }
        pdfFiles = new ArrayList<>();
        if (pdfDir.isDirectory()) {
            loadPdfFiles();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded only to a banner that was actually created.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both ads are released here, since each holds resources tied to this activity.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The frameLayout argument is what the load listener shows or hides. The loaded ad view itself
     * goes into the ad_container looked up from dialogView inside the callback.
     */
    public final void loadNativeAd(FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.save_pdf_native_ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Any ad held from an earlier load goes through destroy() before being replaced, the
                // same call onDestroy makes for the held ad.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                FrameLayout frameLayout = dialogView.findViewById(R.id.ad_container);
                View adView;
                if (AdUtils.currentIndex == 1) {
                    adView = LayoutInflater.from(OpenPdfFolderActivity.this)
                            .inflate(R.layout.native_ad_medium_screen_new, null);
                } else {
                    adView = LayoutInflater.from(OpenPdfFolderActivity.this)
                            .inflate(R.layout.native_ad_medium_screen_white, null);
                }
                // The shared helper binds the ad's assets into the inflated template's ad_view
                // before the template is attached.
                AdUtils.populateAdViewWhite(unifiedNativeAd, adView.findViewById(R.id.ad_view));
                // Clearing first keeps at most one ad view in the slot when a later load replaces
                // an earlier one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load collapses the slot so the dialog shows no empty space; a later
                // success makes it visible again.
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.setVisibility(View.VISIBLE);
            }
        });

        AdLoader adLoader = builder.build();
        // Extra settings for the MoPub mediation adapter are attached to the same request the
        // loader sends.
        Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addNetworkExtrasBundle(MoPubAdapter.class, extras);
        adLoader.loadAd(adRequest.build());
    }

    /**
     * listFiles returns null when the path is not a readable directory, so a null result and an
     * empty folder both show the message instead of a grid.
     */
    public final void loadPdfFiles() {
        File files[] = pdfDir.listFiles();
        if (files == null || files.length <= 0) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            // Starts a fresh list rather than appending to the one created in onCreate.
            pdfFiles = new ArrayList<>();
            // Walks the array backwards, so the grid shows the reverse of listFiles order; for
            // example, [a, b, c] becomes [c, b, a].
            for (int i = files.length - 1; i >= 0; i--) {
                File pdfFile = files[i];
                // Zero-length entries are skipped. There is no check on the name or type, so any
                // other non-empty entry in the folder is listed.
                if (pdfFile.exists() && pdfFile.length() > 0) {
                    pdfFiles.add(new GalleryImage(pdfFile.getName(), pdfFile.getAbsolutePath()));
                }
            }
            messageView.setVisibility(View.GONE);
            setupRecyclerView();
        }
    }

    public final void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.no_of_column_images)));
        adapter = new PdfAdapter();
        recyclerView.setAdapter(adapter);
    }

    public View dialogView;

    /**
     * position is an index into pdfFiles, taken from the adapter when the row is clicked.
     */
    public final void showOptionsDialog(int position) {
        if (dialogView == null) {
            if (AdUtils.currentIndex == 1) {
                dialogView = LayoutInflater.from(OpenPdfFolderActivity.this)
                        .inflate(R.layout.open_delete_pdf_dialog_new, null);
            } else {
                dialogView = LayoutInflater.from(OpenPdfFolderActivity.this)
                        .inflate(R.layout.open_delete_pdf_dialog, null);
            }
        }

        // The same view is reused for every dialog, so it must be detached from the previous
        // dialog's parent first. Otherwise setView would add a child that already has a parent,
        // which Android rejects with an IllegalStateException.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }

        try {
            // After a purchase the ad slot stays hidden, since no native ad was requested for it.
            if (adHelper.isPurchased()) {
                try {
                    dialogView.findViewById(R.id.ad_container).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlterDialogTheme);
            builder.setView(dialogView);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();

            // Listeners are set again on each call so they capture this dialog and this position
            // instead of earlier ones.
            dialogView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    File file = new File(pdfFiles.get(position).path);
                    if (file.exists()) {
                        // The list entry is removed only when the file delete succeeds, and
                        // notifyItemRemoved uses the same index to keep the adapter in step. A
                        // failed delete leaves the row and shows no message.
                        if (file.delete()) {
                            AdUtils.showToast(OpenPdfFolderActivity.this, "File deleted successfully");
                            pdfFiles.remove(position);
                            adapter.notifyItemRemoved(position);
                            // When the last row is removed, the empty-folder message comes back.
                            if (pdfFiles.isEmpty()) {
                                messageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            dialogView.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        File file = new File(pdfFiles.get(position).path);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/pdf");
                        // From API 23 a FileProvider content URI is used, with authority
                        // "<package>.provider" and a read grant; earlier versions share a plain
                        // file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Uri uri = FileProvider.getUriForFile(OpenPdfFolderActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        // The chooser starts only if some installed app accepts a PDF send;
                        // otherwise the tap does nothing.
                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    } catch (Exception e) {
                    }
                }
            });

            dialogView.findViewById(R.id.ll_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        File file = new File(pdfFiles.get(position).path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From API 24, passing a file URI to another app throws
                        // FileUriExposedException, so a FileProvider URI with a read grant is used
                        // there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(OpenPdfFolderActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/pdf");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any failure shows this toast, including ActivityNotFoundException when
                        // no app handles PDFs and a URI error.
                        AdUtils.showToast(OpenPdfFolderActivity.this, "No PDF Viewer Installed");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Reads the activity's pdfFiles directly, so it holds no copy of its own.
     */
    public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {
        @Override
        public PdfViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PdfViewHolder(LayoutInflater.from(OpenPdfFolderActivity.this)
                    .inflate(R.layout.show_bucket_images_row_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PdfViewHolder pdfViewHolder, int i) {
            try {
                File imgFile = new File(pdfFiles.get(i).path);
                // Glide loads the file with the PDF icon as placeholder and caches the source
                // data. Keying the cache on lastModified means a file rewritten at the same path
                // gets a new thumbnail instead of a stale cached one.
                Glide.with(OpenPdfFolderActivity.this).load(imgFile).apply(
                        new RequestOptions().placeholder(R.drawable.pdf_file_icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .signature(new ObjectKey(String.valueOf(imgFile.lastModified())))).into(pdfViewHolder.thumbnail);
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return pdfFiles.size();
        }

        public class PdfViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            /**
             * The click listener is attached once per holder and resolves the position at click
             * time, so recycled holders need no rebinding.
             */
            public PdfViewHolder(View itemView) {
                super(itemView);
                try {
                    thumbnail = itemView.findViewById(R.id.ivThumbnail);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition gives the row's current index after earlier
                            // deletions, not the index it was bound at; a row being removed has
                            // none.
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                showOptionsDialog(getAdapterPosition());
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }
}
