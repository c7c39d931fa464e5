/*
 * Shows a grid of media-store images, either one bucket's or all of them, lets the user pick up to
 * ten, and returns the picked paths to the caller. onCreate sets the layout and banner, then
 * initViews reads the bucket extras, queries the store and, when rows exist, starts
 * LoadImagesTask, which fills the shared images list off the main thread and attaches the adapter
 * when done. Taps in the adapter's holders flip each ImageItem's selected flag and keep
 * selectedCount, selectionMode and the title in step. The done button returns the selected paths
 * with RESULT_OK; back either clears the selection or shows an ad before finishing.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowBucketImagesActivity extends AppCompatActivity {

    public Activity activity;
    /**
     * Shared list: filled by LoadImagesTask, then read by the adapter, the done button and
     * handleBackPress; its order is the query's order, newest first.
     */
    public List<ImageItem> images;
    public String bucketId, bucketName;
    public Cursor cursor;
    public ImageAdapter adapter;
    /**
     * Row count taken from the cursor before the task starts; the background loop visits exactly
     * this many rows.
     */
    public int imageCount;
    public RecyclerView recyclerView;
    public Button doneButton;
    public TextView titleView;
    /**
     * Kept in step with selectedCount: set by the first tap, cleared when the count drops back to
     * zero or back is pressed while selecting.
     */
    public boolean selectionMode = false;
    /**
     * Capped at 10 by the holder's click handler; the title shows it as "(n/10) selected".
     */
    public int selectedCount = 0;


    /**
     * Must run after initViews, because doneButton is assigned there; called earlier, the null
     * call would throw into the empty catch and the button would get no listener.
     */
    public final void setupDoneButton() {
        try {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        // Paths are gathered in list order, so the result follows the grid order
                        // (newest first), not the order the user tapped.
                        int count = images.size();
                        ArrayList<String> imageList = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            ImageItem elem = images.get(i);
                            if (elem.selected)
                                imageList.add(elem.path);
                        }
                        Intent result = new Intent();
                        // The caller reads the paths under the "imageList" key.
                        result.putStringArrayListExtra("imageList", imageList);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    } else {
                        // The button is normally hidden outside selection mode, so this message
                        // covers the case where it is still reachable.
                        AdUtils.showToast(activity, "Please select images first.");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * If the intent has no extras, bucketId stays null and queryImages throws on bucketId.equals;
     * that lands in the catch below, which shows the message and finishes.
     */
    public final void initViews() {
        try {

            // Must be set before queryImages, which passes it to CursorLoader as the context.
            activity = this;
            Toolbar toolbar = findViewById(R.id.toolbar);
            doneButton = findViewById(R.id.btnDone);
            recyclerView = findViewById(R.id.rvItems);
            titleView = findViewById(R.id.tvTitle);
            images = new ArrayList<>();

            this.setSupportActionBar(toolbar);
            Bundle bundle = getIntent().getExtras();
            // Created now but attached to the RecyclerView only in onPostExecute, after the list
            // has been filled.
            adapter = new ImageAdapter();

            if (bundle != null) {
                bucketId = bundle.getString("BucketId");
                bucketName = bundle.getString("BucketName");
            }

            // Same check onCreate uses to choose between the two layouts, so the back icon matches
            // the chosen layout.
            if (AdUtils.currentIndex==1){
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
            // Runs the query at once, on the main thread.
            cursor = queryImages();
            if (cursor != null && cursor.getCount() > 0) {
                imageCount = cursor.getCount();
                // From here the task owns the cursor and closes it in onPostExecute.
                new LoadImagesTask().execute();
            } else {
                // Only the task closes the cursor, and it is not started here.
                if (cursor != null)
                    cursor.close();
                AdUtils.showToast(activity, "No image available to show");
                finish();
            }
        } catch (Exception e) {
            AdUtils.showToast(activity, "No image available to show");
            finish();
        }

    }


    /**
     * Builds the projection and a filter that drops paths ending in ".gif", newest first by
     * DATE_ADDED. For example, bucketId "123" gives the selection "bucket_id = ? AND _data not
     * LIKE '%.gif'" with args {"123"}.
     */
    public final Cursor queryImages() {
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String selection;
        String[] selectionArgs = null;
        // "!1@2" stands for all images, without a bucket filter
        if (!bucketId.equals("!1@2")) {
            selection = MediaStore.Images.Media.BUCKET_ID + " = ? AND " + MediaStore.Images.Media.DATA + " not LIKE '%.gif'";
            // Rows are matched on the bucket's id, so buckets that share a name are listed apart.
            selectionArgs = new String[]{bucketId};
        } else
            selection = MediaStore.Images.Media.DATA + " not LIKE '%.gif'";

        // loadInBackground performs the query synchronously on the calling thread instead of
        // through a loader callback; the result may be null, which initViews checks.
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC").loadInBackground();
    }

    /**
     * Shared by the toolbar arrow and the system back key: in selection mode it only clears the
     * selection and stays open, otherwise it leaves.
     */
    public final void handleBackPress() {
        try {
            if (selectionMode) {
                selectionMode = false;
                doneButton.setVisibility(View.GONE);
                titleView.setText("Tap picture to select");
                selectedCount = 0;
                // Only items that were selected are notified, so untouched cells are not rebound.
                int len = images.size();
                for (int i = 0; i < len; i++) {
                    ImageItem item = images.get(i);
                    if (item.selected) {
                        item.selected = false;
                        adapter.notifyItemChanged(i);
                    }
                }
            } else {
                // finish is called only from onAdClosed, so leaving the screen here depends on
                // that callback.
                AdManager.getInstance().showAd(this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Created in onCreate before initViews, since execute() calls onPreExecute, which shows the
     * dialog, right away on the calling thread.
     */
    public ProgressDialog loadingDialog;

    public AdView adView;
    public FrameLayout bannerContainer;

    /**
     * Order matters: the layout comes first so findViewById works, the dialog before initViews for
     * the task, and setupDoneButton after initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_show_bucket_images_new);
        } else {
            setContentView(R.layout.activity_show_bucket_images);
        }


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitle("Loading");
        loadingDialog.setMessage("Loading images please wait...");

        bannerContainer = findViewById(R.id.adaptive_banner);

        // When purchased, no AdView is made; adView stays null, so the pause, resume and destroy
        // hooks skip it.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                adView.setAdSize(AdUtils.createAdSize(this, bannerContainer));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load hides the whole banner area.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Clearing first stops a repeated load from adding the same view again;
                        // the view system rejects adding a view that already has a parent.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);
                    }
                });

                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }


        initViews();
        setupDoneButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {

            adView.destroy();
        }

    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, destroyed after super.onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Inner class that reads and writes the activity's fields (cursor, imageCount, images,
     * loadingDialog) directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // If the path column is missing this throws into the outer catch, the list stays
                // empty, and onPostExecute shows the message and finishes.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                for (int i = 0; i < imageCount; i++) {
                    try {
                        // Each row has its own catch, so one bad row is skipped and the rest still
                        // load.
                        cursor.moveToPosition(i);
                        File file = new File(cursor.getString(columnIndex));
                        // Rows whose file is gone or has zero bytes are dropped; with 5 rows and
                        // one deleted file, 4 items remain.
                        if (file.exists() && file.length() > 0)
                            images.add(new ImageItem(bucketId, bucketName, cursor.getString(columnIndex), false));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The list can be empty even with rows, when every file failed the existence or
                // size check.
                if (images != null && images.size() > 0) {
                    // The column count comes from an integer resource.
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, getResources().getInteger(R.integer.no_of_column_images)));
                    recyclerView.setAdapter(adapter);
                } else {
                    AdUtils.showToast(activity, "No image available to show");
                    finish();
                }
            } catch (Exception e) {

            } finally {
                // The finally block closes the cursor whatever happened above.
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {


        @Override
        public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
            try {
                File file = new File(images.get(i).path);

                // The signature uses the file's last-modified time, so a file rewritten at the
                // same path gets a new cache key and is not shown stale.
                Glide.with(activity)
                        .load(file)
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(String.valueOf(file.lastModified()))))
                        .into(imageViewHolder.thumbnail);

                // The overlay and check icon follow the item's flag; notifyItemChanged after a tap
                // triggers this rebind.
                if (images.get(i).selected) {
                    imageViewHolder.darkOverlay.setVisibility(View.VISIBLE);
                    imageViewHolder.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.darkOverlay.setVisibility(View.GONE);
                    imageViewHolder.checkedIcon.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.show_bucket_images_row_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail, checkedIcon, darkOverlay;

            public ImageViewHolder(View itemView) {
                super(itemView);
                try {
                    thumbnail = itemView.findViewById(R.id.ivThumbnail);
                    checkedIcon = itemView.findViewById(R.id.ivChecked);
                    darkOverlay = itemView.findViewById(R.id.ivDarkBlackColor);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at tap time, so it stays correct after other
                            // items change.
                            int position = getAdapterPosition();
                            if (selectionMode) {
                                // Deselecting lowers the count; reaching zero leaves selection
                                // mode and hides the done button.
                                if (images.get(position).selected) {
                                    selectedCount--;
                                    titleView.setText("(" + selectedCount + "/10) selected");
                                    images.get(position).selected = false;
                                    ImageAdapter.this.notifyItemChanged(position);
                                    if (selectedCount == 0) {
                                        checkedIcon.setVisibility(View.VISIBLE);
                                        doneButton.setVisibility(View.GONE);
                                        selectionMode = false;
                                        titleView.setText("Select Images");
                                    }
                                } else {

                                    // At 10 an unselected tap only shows a toast; the item, count
                                    // and title are unchanged.
                                    if (selectedCount == 10) {
                                        AdUtils.showToast(activity, "Cannot select more than 10 images.");
                                    } else {
                                        images.get(position).selected = true;
                                        ImageAdapter.this.notifyItemChanged(position);
                                        selectedCount++;
                                        titleView.setText("(" + selectedCount + "/10) selected");
                                        doneButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // first tap starts selection mode with this image
                                selectionMode = true;
                                images.get(position).selected = true;
                                selectedCount = 1;
                                titleView.setText("(" + selectedCount + "/10) selected");
                                doneButton.setVisibility(View.VISIBLE);
                                checkedIcon.setVisibility(View.GONE);
                                ImageAdapter.this.notifyItemChanged(position);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }
}
