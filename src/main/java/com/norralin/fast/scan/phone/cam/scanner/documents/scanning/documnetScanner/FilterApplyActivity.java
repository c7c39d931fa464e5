/*
 * Shows an image loaded from the "imagePath" extra, lets the user apply photo filters from a
 * horizontal strip of thumbnails, and saves the layout with id ll as a JPEG and optionally as a
 * one-page PDF. onCreate decodes the image into the bitmap field. Each FilterTask copies and
 * filters that field without changing it, so filters never stack. The save dialog view is inflated
 * in onCreate so a native ad can load into it before the save menu item opens it through
 * showSaveDialog, which hands off to saveToDocuments and, for PDFs, savePdf. Banner and native ads
 * are created only when AppPrefs reports no purchase, and they follow the activity's pause, resume
 * and destroy calls.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.documnetScanner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.SelectTakeImageActivity;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FilterApplyActivity extends AppCompatActivity {


    public ImageView imageView;
    /**
     * The decoded source image; FilterTask only reads it, so every filter starts from the
     * unfiltered picture.
     */
    public Bitmap bitmap;
    /**
     * Opened by saveToDocuments and closed by whichever of saveToDocuments or savePdf ends the
     * save, on success or on failure.
     */
    public ProgressDialog progressDialog;
    public AppPrefs adHelper;
    public FrameLayout bannerContainer;
    /**
     * Save dialog content, inflated early so the native ad can fill its ad_container ahead of
     * time; showSaveDialog inflates it again only if it is still null.
     */
    public View pdfDialogView;
    public AdView bannerAdView;
    /**
     * The native ad now shown in the dialog; a replaced ad is destroyed when a new one loads, and
     * the last one is destroyed in onDestroy.
     */
    public UnifiedNativeAd nativeAd;

    @Override
    public void onBackPressed() {
        // The AdManager ad is shown first and the activity finishes only in onAdClosed; when
        // AdUtils.currentIndex is 1 the caller also receives RESULT_CANCELED.
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                if (AdUtils.currentIndex == 1) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_filter);
        adHelper = AppPrefs.getInstance();
        imageView = findViewById(R.id.img_view);
        bannerContainer = findViewById(R.id.adaptive_banner);
        // The same AdUtils.currentIndex check picks the dialog layout here, in showSaveDialog and
        // the native ad layout in loadNativeAd.
        if(AdUtils.currentIndex == 1) {
            pdfDialogView = LayoutInflater.from(this).inflate(R.layout.save_pdf_dialog_new, null);
        }else {
            pdfDialogView = LayoutInflater.from(this).inflate(R.layout.save_pdf_dialog, null);
        }

        // Ads are set up only when no purchase is recorded; with a purchase the banner container
        // is hidden and bannerAdView and nativeAd stay null.
        if (!adHelper.isPurchased()) {
            // Any exception while building the banner is swallowed, so the screen still works
            // without it and bannerAdView may stay null.
            try {
                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(getString(R.string.banner_ad_id));
                bannerAdView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                // On failure the container is emptied and collapsed so no blank space remains; on
                // success the banner replaces whatever the container held.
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
                bannerAdView.loadAd(new AdRequest.Builder().build());
            } catch (Exception ignored) {
            }
            // The native ad is requested now into the not yet shown dialog view, so it can be
            // ready when the user opens the save dialog.
            loadNativeAd(pdfDialogView.findViewById(R.id.ad_container));
        }else {
            bannerContainer.setVisibility(View.GONE);
        }
        // Without extras, an "imagePath" string or an image that decodes, the activity shows a
        // toast and finishes. bitmap then stays null and no filter list is set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("imagePath");
            if (data != null) {
                File imgFile = new File(data);
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), new BitmapFactory.Options());
                if (bitmap == null) {
                    AdUtils.showToast(this, "Try Again");
                    finish();
                    return;
                }
                // Scaling to the bitmap's own width and height keeps its size; a 1200x1600 decode
                // stays 1200x1600.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // The preview is loaded by Glide from the path, separately from the decoded bitmap
                // the filters read.
                Glide.with(this).load(data).into(imageView);
                RecyclerView recyclerView = findViewById(R.id.horizontalRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(FilterApplyActivity.this, RecyclerView.HORIZONTAL, false));
                recyclerView.setAdapter(new FilterAdapter());
            } else {

                AdUtils.showToast(this, "Try Again");
                finish();
            }

        } else {

            AdUtils.showToast(this, "Try Again");
            finish();
        }
    }

    /**
     * One thumbnail per entry of AdUtils.drawableIds; the position of a tapped thumbnail is the
     * filter number passed to PhotoProcessing.filterPhoto.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            Glide.with(FilterApplyActivity.this).load(AdUtils.drawableIds.get(position)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return AdUtils.drawableIds.size();
        }

        public class ImageHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FilterTask filterTask = new FilterTask();
                        // Each tap starts a new task; on AsyncTask's default serial executor tasks
                        // run one after another, so the image from the last tap is shown last.
                        filterTask.execute(getAdapterPosition());
                    }
                });
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_id_card, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Applies the filter at the given position to a copy of the loaded image.
    @SuppressLint("StaticFieldLeak")
    public final class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

        public Bitmap workingBitmap;

        @Override
        public Bitmap doInBackground(Integer... integers) {

            if (workingBitmap != null && !workingBitmap.isRecycled()) {
                workingBitmap.recycle();
            }

            // The source is copied as a mutable RGB_565 bitmap, so the filter changes only this
            // copy and the bitmap field stays as decoded.
            workingBitmap = Bitmap.createBitmap(bitmap.copy(Bitmap.Config.RGB_565, true));
            // integers[0] is the tapped thumbnail's adapter position, used as the filter index.
            return PhotoProcessing.filterPhoto(workingBitmap, integers[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread, so the filtered result can be set on the view directly; it
            // replaces the Glide preview but is not stored in any field.
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onPause() {
        // bannerAdView is null after a purchase or a failed setup, so each lifecycle method checks
        // it before calling it.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                try {
                    showSaveDialog();
                } catch (Exception ignored) {
                }
                break;
            case R.id.reTake:
                // When AdUtils.currentIndex is 1, retake returns RESULT_OK to the caller with no
                // ad, which the caller can tell apart from the RESULT_CANCELED of the back button;
                // otherwise an ad is shown and, once closed, SelectTakeImageActivity starts with
                // isForDocument true before this activity finishes.
                if(AdUtils.currentIndex == 1) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    try {
                        AdManager.getInstance().showAd(FilterApplyActivity.this, new AdCallback() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(FilterApplyActivity.this, SelectTakeImageActivity.class).putExtra("isForDocument", true));
                                finish();
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one native ad for the save dialog; the frameLayout argument is the same
     * ad_container that the load callback looks up again in pdfDialogView.
     */
    public final void loadNativeAd(FrameLayout frameLayout) {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.save_pdf_native_ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad is destroyed before the new one takes its place, so only one
                // native ad is held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                FrameLayout frameLayout = pdfDialogView.findViewById(R.id.ad_container);
                View adView;
                if(AdUtils.currentIndex == 1) {
                    adView = LayoutInflater.from(FilterApplyActivity.this).inflate(R.layout.native_ad_medium_screen_new, null);
                } else {
                    adView = LayoutInflater.from(FilterApplyActivity.this).inflate(R.layout.native_ad_medium_screen_white, null);
                }
                AdUtils.populateAdViewWhite(unifiedNativeAd, adView.findViewById(R.id.ad_view));
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the container is collapsed, so the dialog shows only the save
                // choices.
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.setVisibility(View.VISIBLE);
            }
        }).build();
        // The mediation adapter gets its own extras bundle, here a privacy icon size of 15,
        // attached to the ad request.
        Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addNetworkExtrasBundle(MoPubAdapter.class, extras);
        adLoader.loadAd(requestBuilder.build());
    }


    public final void showSaveDialog() {
        if(pdfDialogView == null){
            if(AdUtils.currentIndex == 1) {
                pdfDialogView = LayoutInflater.from(this).inflate(R.layout.save_pdf_dialog_new, null);
            }else {
                pdfDialogView = LayoutInflater.from(this).inflate(R.layout.save_pdf_dialog, null);
            }
        }

        // A View can have only one parent, so it is detached from the dialog of an earlier show
        // before being set on a new one; removeAllViews clears every child of that parent, this
        // view included.
        if (pdfDialogView.getParent() != null) {
            ((ViewGroup) pdfDialogView.getParent()).removeAllViews();
        }
        try {
            // After a purchase the ad container is hidden here too, covering a dialog view that
            // was inflated before the purchase.
            if (adHelper.isPurchased()) {
                try {
                    pdfDialogView.findViewById(R.id.ad_container).setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlterDialogTheme);
            builder.setView(pdfDialogView);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Listeners are set on each show so they dismiss the dialog created in this call; each
            // choice dismisses first and then saves, as image or as PDF.
            pdfDialogView.findViewById(R.id.ll_save_as_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saveToDocuments(false);
                }
            });
            pdfDialogView.findViewById(R.id.ll_save_as_pdf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saveToDocuments(true);
                }
            });
        } catch (Exception ignored) {
        }
    }


    /**
     * Writes a one-page PDF holding the image at path into the PDF folder under the app's folder
     * on external storage, named pdf followed by the current milliseconds, and reports the result
     * with a toast.
     */
    public void savePdf(String path) {
        File pdfFile = null;
        try {

            // The app folder is created first, then its PDF subfolder inside it.
            File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator + getString(R.string.app_name) + File.separator);
            if (!sd.exists()) {
                sd.mkdirs();
            }

            File newpdf = new File(Environment.getExternalStorageDirectory() + File.separator +
                    getString(R.string.app_name) + File.separator + "PDF" + File.separator);
            if (!newpdf.exists()) {
                newpdf.mkdirs();
            }

            String currentTimeStamp = "pdf" + Calendar.getInstance().getTimeInMillis() + ".pdf";

            pdfFile = new File(newpdf, currentTimeStamp);

            // An existing file with the same millisecond name is replaced.
            if (pdfFile.exists())
                pdfFile.delete();

            pdfFile.createNewFile();
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            document.open();

            Image image = Image.getInstance(path);
            // The image is scaled to fill the printable width: with a 523-point width between
            // margins and a 1046-pixel-wide image the scale is 523 / 1046 * 100 = 50 percent.
            image.scalePercent((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin())
                    / image.getWidth() * 100.0f);
            image.setAlignment(5);
            document.add(image);
            document.close();
            // When a PDF was requested, this is where the progress dialog from saveToDocuments
            // closes.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            AdUtils.showToast(this, "Pdf Save in PDF Folder");


        } catch (Exception e) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A PDF that could not be written whole is not left behind.
            if (pdfFile != null)
                pdfFile.delete();
            AdUtils.showToast(this, "Try Again");
        }

    }

    /**
     * Renders the layout with id ll into a bitmap, writes it as a JPEG into the Document Scanner
     * folder under the app's folder, named docScanner followed by the current milliseconds, then
     * either reports success or passes the JPEG path to savePdf.
     */
    public final void saveToDocuments(boolean shouldCreatePdfFile) {
        try {
            progressDialog = ProgressDialog.show(this, "", "Generating..Please Wait", true);
            File file;
            OutputStream outputStream = null;
            Calendar cal = Calendar.getInstance();
            LinearLayout layoutPrint = findViewById(R.id.ll);
            // The bitmap matches the layout's current size; if the layout has zero width or height
            // createBitmap throws, and the outer catch only closes the progress dialog.
            Bitmap bitmap = Bitmap.createBitmap(layoutPrint.getWidth(), layoutPrint.getHeight(), Bitmap.Config.ARGB_8888);
            // A thumbnail at the same width and height keeps the size, so a 1080x1500 layout gives
            // a 1080x1500 bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, layoutPrint.getWidth(), layoutPrint.getHeight());
            Canvas canvas = new Canvas(bitmap);
            layoutPrint.draw(canvas);

            String DIR = "Document Scanner";
            String imageName = "docScanner" + cal.getTimeInMillis() + ".jpg";
            File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator + getString(R.string.app_name) + File.separator);
            if (!sd.exists()) {
                sd.mkdirs();
            }

            File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                    getString(R.string.app_name) + File.separator + DIR + File.separator);
            if (!sdImageMainDirectory.exists()) {
                sdImageMainDirectory.mkdirs();
            }

            file = new File(sdImageMainDirectory, imageName);

            try {
                outputStream = new FileOutputStream(file);
                // Quality 100 is the top JPEG quality; the stream is flushed and closed before the
                // file is scanned or read by savePdf.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The file is scanned once it is written, so the gallery indexes the saved image.
                MediaScannerConnection.scanFile(FilterApplyActivity.this,
                        new String[]{file.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                // The JPEG is kept even when a PDF is made, so saving as PDF leaves both files.
                if (shouldCreatePdfFile) {
                    savePdf(file.getAbsolutePath());
                } else {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    AdUtils.showToast(this, "Image Save in Document Folder");
                }
            } catch (Exception e) {
                // A failed write closes the progress dialog, shows a toast and closes the stream
                // if it was opened.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                e.printStackTrace();
                AdUtils.showToast(this, "Try Again");
                if (outputStream != null)
                    outputStream.close();
            }
        } catch (Exception e) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

}
