/*
 * Shows the images stored in one subfolder of the app's external-storage directory as a grid,
 * newest first, and lets the user add more. onCreate picks the folder from the "folderName" extra,
 * creates it if absent, builds the grid and loads the file list into the shared images field,
 * which the inner adapter reads on every call. Returning from GalleryBucketActivity (request 100)
 * renames the picked files into the folder, and returning from the viewer (request 101) reloads
 * the list. When the app is not purchased, a banner ad is loaded into a container and follows the
 * activity's pause, resume and destroy.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import com.norralin.fast.scan.phone.cam.scanner.documents.utils.model.GalleryImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class OpenGalleryFolderActivity extends AppCompatActivity {
    public File folder;
    /**
     * Replaced with a new list on each load rather than cleared; the adapter reads this field each
     * time, so notifyDataSetChanged is enough to show the new contents.
     */
    public List<GalleryImage> images;
    public GalleryImageAdapter adapter;
    public TextView messageView;
    public ArrayList<String> imagePaths;
    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Sorts the folder's files by modification time ascending and walks them backwards, so files
     * modified at 10, 30 and 20 are added as 30, 20, 10. Uses adapter, so it must run after
     * setupRecyclerView.
     */
    public final void loadImages() {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is not a directory or cannot be read, which takes
        // the same empty path as a folder with no files.
        if (files != null && files.length > 0) {
            messageView.setVisibility(View.GONE);
            images = new ArrayList<>();
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
            // Walk backwards so the newest files come first
            for (int i = files.length - 1; i >= 0; --i) {
                File file = files[i];
                // Zero-length files are skipped, so they never reach the grid even though they are
                // in the folder.
                if (file.exists() && file.length() > 0) {
                    images.add(new GalleryImage(file.getName(), file.getAbsolutePath()));
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // An empty or unreadable folder still refreshes the grid so old thumbnails disappear, then
        // shows the message view.
        images = new ArrayList<>();
        adapter.notifyDataSetChanged();
        messageView.setVisibility(View.VISIBLE);
    }

    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The same AdUtils.currentIndex == 1 check picks the layout in onCreate, so the icon
            // matches the layout variant. Any exception here is swallowed, leaving the screen
            // without a working toolbar.
            toolbar.setNavigationIcon(AdUtils.currentIndex == 1 ? R.drawable.ic_arrow_back_purple : R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenGalleryFolderActivity.this.finish();
                }
            });
        } catch (Exception e) {
        }
    }

    public final void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.no_of_column_images)));
        adapter = new GalleryImageAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode == 100) {
            ArrayList<String> pickedPaths = data.getStringArrayListExtra("imageList");
            // A null or empty pick returns without renaming anything or reloading.
            if (pickedPaths == null || pickedPaths.size() <= 0) {
                return;
            }
            imagePaths = new ArrayList<>();
            imagePaths.addAll(pickedPaths);
            if (imagePaths.size() > 0) {
                // Move the picked images into this folder under timestamped names
                for (int i = 0; i < imagePaths.size(); i++) {
                    try {
                        // Each name is the current time, "Pictures" and the loop index, so two
                        // picks in the same millisecond 1000 become "1000Pictures0" and
                        // "1000Pictures1". The result of renameTo is ignored; a file that fails to
                        // move stays where it was and does not show up here.
                        new File(imagePaths.get(i)).renameTo(new File(folder + File.separator + System.currentTimeMillis() + "Pictures" + i));
                    } catch (Exception ignored) {
                    }
                }
                loadImages();
            }
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            // Returning from the viewer reloads the whole folder and reads nothing from data.
            loadImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdUtils.currentIndex == 1 ? R.layout.activity_open_gallery_folder_new : R.layout.activity_open_gallery_folder);
        adContainer = findViewById(R.id.adaptive_banner);
        setupToolbar();

        // Purchasers never get an AdView, so the lifecycle methods below find it null and skip it.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                adView.setAdSize(AdUtils.createAdSize(this, adContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load empties and hides the container so no blank strip is left.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Clearing first means a repeated onAdLoaded does not add the same view
                        // twice, which would throw because it would already have a parent.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception ignored) {
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        messageView = findViewById(R.id.tvMessage);
        TextView tvTitle = findViewById(R.id.TvTitle);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing key falls back to "Signature", and any unrecognised name uses the
            // "Document Scanner" folder; for example "IdCard" gives the title "ID Card" and the
            // folder <app_name>/ID Card under external storage.
            String folderName = extras.getString("folderName", "Signature");
            switch (folderName) {
                case "Signature":
                    tvTitle.setText("Signature");
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "Signature" + File.separator);
                    break;
                case "IdCard":
                    tvTitle.setText("ID Card");
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "ID Card" + File.separator);
                    break;
                case "QRCode":
                    tvTitle.setText("QR Code");
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "QR Code" + File.separator);
                    break;
                case "Barcode":
                    tvTitle.setText("Barcode");
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "Barcode" + File.separator);
                    break;
                default:
                    tvTitle.setText("Document");
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "Document Scanner" + File.separator);
                    break;
            }
        }

        if (!folder.exists()) {
            // The result of mkdirs is not checked; if it fails, the isDirectory check below skips
            // loading and the message view keeps its layout state.
            folder.mkdirs();
        }

        images = new ArrayList<>();
        setupRecyclerView();

        if (folder.isDirectory()) {
            loadImages();
        }

        findViewById(R.id.addPhotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reset here, but onActivityResult builds a fresh one anyway from the
                // returned extra.
                imagePaths = new ArrayList<>();
                startActivityForResult(new Intent(OpenGalleryFolderActivity.this, GalleryBucketActivity.class), 100);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before the superclass call and resumed after it, matching the usual
            // order of pausing work on the way out and resuming on the way in.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.ImageViewHolder> {

        @Override
        public int getItemCount() {
            // Returns zero when images is null, so binding never runs against a missing list.
            return images == null ? 0 : images.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            /**
             * A click opens the viewer with the folder path, the file name and its position,
             * rather than the full path, and uses request 101 so returning reloads the grid.
             */
            public ImageViewHolder(View view) {
                super(view);
                try {
                    thumbnail = view.findViewById(R.id.ivThumbnail);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OpenGalleryFolderActivity.this, ShowGalleryImage.class);
                            intent.putExtra("filepath", folder.getAbsolutePath());
                            intent.putExtra("filename", images.get(getAdapterPosition()).name);
                            intent.putExtra("position", getAdapterPosition());
                            startActivityForResult(intent, 101);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public GalleryImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the row's layout parameters are applied.
            return new ImageViewHolder(LayoutInflater.from(OpenGalleryFolderActivity.this).inflate(R.layout.show_bucket_images_row_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
            try {
                // If anything here throws, it is swallowed before Glide's into call, and the
                // recycled holder keeps whatever thumbnail it showed before.
                File file = new File(images.get(i).path);
                // The modification time is the cache key, so changed files are reloaded
                Glide.with(OpenGalleryFolderActivity.this).load(file).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(String.valueOf(file.lastModified())))).into(imageViewHolder.thumbnail);
            } catch (Exception ignored) {
            }
        }
    }
}
