/*
 * Shows the device's photo albums as a grid and hands a picked selection back to the caller.
 * onCreate picks a layout and sets up the toolbar and banner ad. loadBuckets then queries
 * MediaStore for all non-GIF images, newest first, and folds the rows into one BucketItem per
 * bucket_id. Each item gets a count from countImages and the bucket's newest image as its
 * thumbnail, and a leading All Photos entry is added. BucketAdapter renders bucketList and opens
 * ShowBucketImagesActivity for a tapped bucket with request code 100. On RESULT_OK,
 * onActivityResult copies that screen's imageList extra into this activity's own result and
 * finishes.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.scanner.feature.model.BucketItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryBucketActivity extends AppCompatActivity {
    /**
     * Filled by loadBuckets with All Photos at index 0, followed by buckets in the order of their
     * newest image; it stays null when no images are found, and in that case no adapter is set.
     */
    public List<BucketItem> bucketList;
    public AdView adView;
    public Activity activity;
    /**
     * Holds the main image query only while loadBuckets runs, and is closed at the end of that
     * method on every path.
     */
    public Cursor cursor;
    public FrameLayout adContainer;
    public TextView emptyMessage;


    public RecyclerView recyclerView;


    /**
     * Counts non-GIF images whose bucket_id equals the given id. Returns 0 for a null
     * cursor, no rows or any exception. The cursor is closed on every path.
     */
    public final int countImages(String bucketId) {
        int bucketCount = 0;
        // A local cursor rather than the field, because loadBuckets calls this while it is still
        // reading the field's cursor.
        Cursor cursor = null;
        try {
            // loadInBackground is called directly, so the query runs synchronously on the calling
            // thread. The GIF exclusion matches queryImages, so each count covers the same images
            // that loadBuckets groups.
            cursor = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, "bucket_id = ? AND "
                    + "_data not LIKE '%.gif'", new String[]{bucketId}, null).loadInBackground();
            if (cursor != null && cursor.getCount() > 0) {
                bucketCount = cursor.getCount();
            }
        } catch (Exception e2) {
            if (cursor != null) {
                cursor.close();
            }
            return bucketCount;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return bucketCount;
    }

    public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.BucketViewHolder> {
        /**
         * The signature keys Glide's cache on the file's last-modified time, so a file changed on
         * disk gets a fresh thumbnail instead of the cached one; any failure is swallowed, and the
         * row keeps whatever was bound before it.
         */
        public void onBindViewHolder(BucketViewHolder holder, int position) {
            try {
                BucketItem item = bucketList.get(position);
                holder.titleText.setText(item.bucketName);
                holder.sizeText.setText(String.valueOf(item.imageCount));
                File img = new File(item.thumbnailPath);
                Glide.with(activity)
                        .load(img)
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(String.valueOf(img.lastModified()))).placeholder(R.drawable.placeholder))
                        .into(holder.thumbnail);
            } catch (Exception ignored) {}
        }


        public BucketViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            return new BucketViewHolder(LayoutInflater.from(activity).inflate(
                    R.layout.gallery_buckets_row_items, parent, false));
        }

        public int getItemCount() {
            return bucketList.size();
        }

        public class BucketViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public TextView sizeText;


            public TextView titleText;

            public BucketViewHolder(View view) {
                super(view);
                try {
                    thumbnail = view.findViewById(R.id.ivThumbnail);
                    sizeText = view.findViewById(R.id.tvBucketSize);
                    titleText = view.findViewById(R.id.tvBucketTitle);
                    // getAdapterPosition is read at tap time, so the item matches the row's
                    // current position; request code 100 is the value onActivityResult checks.
                    view.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    ShowBucketImagesActivity.class);
                            BucketItem item = bucketList.get(getAdapterPosition());
                            intent.putExtra("BucketId", item.bucketId);
                            intent.putExtra("BucketName", item.bucketName);
                            startActivityForResult(intent, 100);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void loadBuckets() {
        try {
            cursor = queryImages();
            // With no readable images only the empty message is shown and no adapter is set, so
            // the grid stays blank.
            if (cursor == null || cursor.getCount() <= 0) {
                this.emptyMessage.setVisibility(View.VISIBLE);
            } else {
                int count = cursor.getCount();
                if (count > 0) {
                    this.emptyMessage.setVisibility(View.GONE);
                    this.bucketList = new ArrayList<>();
                    List<String> prevIds = new ArrayList<>();
                    String bucketName = null;
                    String data = null;
                    int imagesCount = 0;
                    // The indexes are looked up once, outside the loop; all three columns are in
                    // the queryImages projection.
                    int dataIndex = cursor.getColumnIndex("_data");
                    int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                    int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
                    int i = 0;
                    while (i < count) {
                        cursor.moveToPosition(i);
                        data = cursor.getString(dataIndex);
                        String bucketId = cursor.getString(bucketIdIndex);
                        // Because rows arrive newest first, the first row seen for a bucket_id
                        // supplies both its name and its thumbnail path. For example, rows with
                        // bucket ids A, B, A, C add buckets A, B, C in that order and make three
                        // countImages queries.
                        if (!prevIds.contains(bucketId)) {
                            bucketName = cursor.getString(bucketNameIndex);
                            // The count is looked up by bucket_id, so buckets that share a name
                            // each report their own total.
                            int bucketSize = countImages(bucketId);
                            this.bucketList.add(new BucketItem(bucketName, bucketSize, data, bucketId));
                            prevIds.add(bucketId);
                            // The running sum becomes the All Photos total; for example, buckets
                            // of 5 and 3 images give 8.
                            imagesCount += bucketSize;
                        }
                        i++;
                    }
                    // Entry covering every image, shown first and thumbnailed with the newest image
                    cursor.moveToPosition(0);
                    data = cursor.getString(dataIndex);
                    // Inserting at index 0 shifts the real buckets down one place. Its bucket id
                    // is a fixed literal, not read from the cursor, and it is passed on as the
                    // BucketId extra when this row is tapped.
                    this.bucketList.add(0, new BucketItem("All Photos", imagesCount, data, "!1@2"));
                    this.recyclerView.setLayoutManager(new GridLayoutManager(activity, getResources().getInteger(R.integer.no_of_column_bucket)));
                    this.recyclerView.setAdapter(new BucketAdapter());
                } else {
                    this.emptyMessage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception closes the cursor and returns, leaving whatever visibility and adapter
            // were set before it.
            if (this.cursor != null) {
                this.cursor.close();
            }
            return;
        } catch (Throwable th) {
            if (this.cursor != null) {
                this.cursor.close();
            }
            throw th;
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
    }

    public final Cursor queryImages() {
        // Sorting by date_added DESC puts the newest image at position 0, which loadBuckets relies
        // on for bucket thumbnails and for the All Photos entry.
        String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name"};
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data not LIKE '%.gif'", null, "date_added DESC").loadInBackground();
    }

    public final void setupToolbar(){
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (AdUtils.currentIndex == 1){
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow reuses onBackPressed, so both ways out show the ad before
                    // finishing.
                    onBackPressed();
                }
            });
        } catch (Exception e2) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the bucket screen is forwarded; a cancel or a null intent
        // leaves this screen open. The imageList extra is copied as it is, passing the selection
        // on to whoever started this activity.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            Intent intent = new Intent();
            intent.putExtra("imageList", data.getStringArrayListExtra("imageList"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called only from onAdClosed, so the screen stays open until AdManager invokes
        // that callback.
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AdUtils.currentIndex == 1){
            setContentView(R.layout.activity_gallery_bucket_new);
        } else {
            setContentView(R.layout.activity_gallery_bucket);
        }

        // This must be set before loadBuckets and any adapter binding, which use it as the context
        // for CursorLoader, inflation and Glide.
        this.activity = this;

        recyclerView = findViewById(R.id.rvItems);

        emptyMessage = findViewById(R.id.tvMessage);

        setupToolbar();

        adContainer = findViewById(R.id.adaptive_banner);

        // Purchased users get no AdView and a hidden container. Otherwise the container is hidden
        // if loading fails, and is emptied and given the AdView once the ad loads.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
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
            } catch (Exception ignored) {}
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // Runs last so that recyclerView, emptyMessage and activity are already set; its queries
        // run on the main thread during onCreate.
        loadBuckets();
    }

    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        try {
            // Any exception from resume is swallowed, so a banner error cannot stop the activity
            // from resuming.
            if (adView != null) adView.resume();
        } catch (Exception ignored) {}
    }
}
