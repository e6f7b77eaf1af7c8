/*
 * Shows the filters of one FilterCategory as titled thumbnails, highlighting the selected ones,
 * and sends a tap on a thumbnail to FilterActivity.applyFilter with the item and its category.
 * Rows are inflated from item_filter and bound by position straight into category.getFilters().
 * The Activity given to the constructor is cast to FilterActivity when a tap happens, so it has to
 * be one.
 */
package slim.face.body.tune.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.activity.FilterActivity;
import slim.face.body.tune.model.FilterCategory;
import slim.face.body.tune.model.FilterItem;

public class FilterAdapter extends RecyclerView.Adapter {

    private Activity activity;
    FilterCategory category;

    public FilterAdapter(Activity activity, FilterCategory category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        // The list is read on every call, so items added to the category show once the adapter is
        // notified.
        return category.getFilters().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    public void bindViewHolder(FilterViewHolder holder, int position) {

        final FilterItem item = category.getFilters().get(position);
        // Both branches set the activated state and the title color, so a recycled holder doesn't
        // keep another item's highlight.
        if(item.isSelected()) {
            holder.background.setActivated(true);
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.magenta));

        } else{
            holder.background.setActivated(false);
            holder.title.setTextColor(App.getContext().getResources().getColor(R.color.black));

        }

        holder.title.setText(item.getName());
        holder.background.setImageBitmap(item.getThumbnail());
        // The listener sits on the thumbnail view, not on itemView, and captures the item and
        // category bound here.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FilterActivity) activity).applyFilter(item, category);
            }
        });
    }

    public  FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter,parent, false);
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ImageView background;

        public ImageView overlay;

        public FilterViewHolder(View v) {

            super(v);
            title = (TextView) v.findViewById(R.id.tv_title);

            // The font is read from assets again for every holder created, not once for the
            // adapter.
            Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "font/FunctionPro-Medium.otf");
            title.setTypeface(tf);

            background = (ImageView) v.findViewById(R.id.imgv_background);
            overlay = (ImageView) v.findViewById(R.id.imgv_overlay);
        }
    }

}
