/*
 * Binds each FilterCategory in a FilterCategories list to a row showing its name, a lock label and
 * a selection mark, and passes row taps to an OnCategoryClickListener. RecyclerView calls
 * onCreateViewHolder, which inflates item_filter_category through inflateViewHolder, then
 * onBindViewHolder, which casts the holder and hands it to bindViewHolder. Whether the lock label
 * shows depends on the category id, the active_full_features flag in AppPrefs and the rating_pref
 * value in default shared preferences.
 */
package slim.face.body.tune.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.model.FilterCategories;
import slim.face.body.tune.model.FilterCategory;
import slim.face.body.tune.prefs.AppPrefs;

public class CategoryAdapter extends RecyclerView.Adapter {

    private OnCategoryClickListener listener =  null;
    public FilterCategories categories;

    public CategoryAdapter(OnCategoryClickListener listener, FilterCategories filterCategories) {

        this.listener = listener;
        this.categories = filterCategories;

    }

    /**
     * getItemCount returns the list size, so positions stay below it and the modulo returns them
     * unchanged; with an empty list nothing is bound, so the division by the size is never
     * reached.
     */
    private FilterCategory getCategory(int position) {

        return categories.getCategories().get(position % categories.getCategories().size());

    }

    @Override
    public int getItemCount() {

        return categories.getCategories().size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((CategoryViewHolder) holder, position);

    }

    public void bindViewHolder(CategoryViewHolder holder, final int position) {

        final FilterCategory category = getCategory(position);
        // Here true means the category is open and its lock label is hidden; it starts false, so
        // ids of 4 and up stay locked unless full features are active. parseInt throws
        // NumberFormatException for an id that is not a number.
        boolean lock = false;

        // categories with id below 2 are always unlocked
        if(Integer.parseInt(category.getCategoryId()) < 2) lock = true;
        else {

            // full features unlock every category
            if(AppPrefs.getInstance().getFlag("active_full_features")){

                lock = true;

            }else{

                // categories with id below 4 unlock once the app has been rated
                if(Integer.parseInt(category.getCategoryId())<4){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    // A missing key reads as 0, so ids 2 and 3 stay locked until some nonzero
                    // rating_pref is stored.
                    int rating_state = preferences.getInt("rating_pref",0);
                    if(rating_state == 0){    // not unlocked yet
                        lock = false;
                    }else{
                        lock = true;
                    }
                }
            }

        }

        if(lock) holder.lock.setVisibility(View.GONE);
        else holder.lock.setVisibility(View.VISIBLE);

        holder.name.setText(category.getCategoryName());

        // Both branches set the bar color and the center mark, so a recycled holder never keeps
        // the previous row's selection.
        if(category.isSelectedFlag()) {
            holder.mark.setBackgroundColor(App.getContext().getResources().getColor(R.color.magenta));
            holder.centerMark.setVisibility(View.VISIBLE);
        }
        else {
            holder.mark.setBackgroundColor(App.getContext().getResources().getColor(R.color.transparent));
            holder.centerMark.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onCategoryClick(category);

            }
        });

    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category,parent, false);
        // setPadding takes pixels and replaces any padding given in the layout.
        v.setPadding(2,2,2,2);

        return new CategoryViewHolder(v);

    }


    public interface OnCategoryClickListener {
        void onCategoryClick(FilterCategory category);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView lock;
        View mark;
        ImageView centerMark;

        public CategoryViewHolder(View v) {

            super(v);

            name = (TextView) v.findViewById(R.id.tv_name);
            lock = (TextView) v.findViewById(R.id.tv_lock);
            mark = v.findViewById(R.id.v_mark);
            centerMark = (ImageView) v.findViewById(R.id.imgv_center_mark);

        }

    }

}
