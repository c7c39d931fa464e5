/*
 * A ViewPager2 adapter over two parallel arrays, where page i shows titles[i] with images[i].
 * Every page's open button calls the one listener given at construction. The call carries no page
 * index, so the receiver gets no hint of which page was tapped.
 */
package app.scanner.feature;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

/**
 * The start screen's pages, in the order of FirstActivity.openPage.
 */
public class FeaturePagerAdapter extends RecyclerView.Adapter<FeaturePagerAdapter.PageHolder> {
    public static final String[] titles = {"Document Scanner", "Text Scanner", "ID Card", "Signature", "Barcode", "QR Code"};
    /**
     * Must hold at least as many entries as titles, since getItemCount counts titles and
     * onBindViewHolder indexes both arrays.
     */
    public static final int[] images = {R.drawable.feature_document, R.drawable.feature_text,
            R.drawable.feature_id_card, R.drawable.feature_signature, R.drawable.feature_barcode,
            R.drawable.feature_qr};

    public OnFeatureClickListener listener;

    public FeaturePagerAdapter(OnFeatureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the holder's view itself.
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feature_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.title.setText(titles[position]);
        holder.image.setImageResource(images[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * An inner, non-static class so the click handler can reach the adapter's listener field.
     */
    public class PageHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public PageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_feature_title);
            image = itemView.findViewById(R.id.iv_feature);
            // The listener is read at click time, so a null listener fails only when the button is
            // pressed.
            itemView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFeatureClick();
                }
            });
        }
    }
}
