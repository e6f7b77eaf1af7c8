/*
 * Shows a grid of image files from a list of FilterSelection items and lets GalleryActivity handle
 * taps by position. Each bind starts a Glide load of the item's path and, in selection mode, shows
 * a check icon on checked items and an overlay on unchecked ones. setSelectionMode switches that
 * mode for every row, and the activity passed in must be a GalleryActivity because taps cast it.
 */
package slim.face.body.tune.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.activity.GalleryActivity;
import slim.face.body.tune.model.FilterSelection;

public class GalleryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<FilterSelection> images;

    private boolean selectionMode = false;

    public GalleryAdapter(Activity activity, ArrayList<FilterSelection> images) {

        this.activity = activity;
        this.images = images;

    }

    @Override
    public int getItemCount() {

        return images.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((GalleryViewHolder) holder, position);

    }

    public void bindViewHolder(GalleryViewHolder holder, final int position) {

        // Glide cancels any load still pending for the same ImageView, so a recycled cell ends up
        // with this item's image.
        final FilterSelection item = images.get(position);
        // The path is loaded through a file URI.
        Glide.with(App.getContext()).load(Uri.fromFile(new File(item.getPath())))
                .centerCrop().crossFade().thumbnail(1f).into(holder.image);

        // A checked item shows ic_check with no overlay; an unchecked one clears the icon with
        // resource 0 and shows the overlay. Outside selection mode both are hidden whatever the
        // checked flag says.
        if(selectionMode) {

            holder.checkBox.setVisibility(View.VISIBLE);
            if(item.isChecked()) {

                holder.checkBox.setImageResource(R.drawable.ic_check);
                holder.overlay.setVisibility(View.GONE);

            } else {

                holder.checkBox.setImageResource(0);
                holder.overlay.setVisibility(View.VISIBLE);

            }

        } else {

            holder.checkBox.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);

        }

        // The position passed is the one bound here, not looked up at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((GalleryActivity) activity).handleItemClick(position);

            }

        });

    }

    /**
     * Only stores the flag; rows on screen change when they are bound again, so the caller has to
     * notify the adapter.
     */
    public void setSelectionMode(boolean selectionMode) {

        this.selectionMode = selectionMode;

    }

    public GalleryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery,parent, false);
        return new GalleryViewHolder(v);

    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView checkBox;
        View overlay;

        public GalleryViewHolder(View v) {

            super(v);
            image = (ImageView) v.findViewById(R.id.image_in);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkBox = (ImageView) v.findViewById(R.id.cb);
            overlay = v.findViewById(R.id.overlay);

        }

    }

}
