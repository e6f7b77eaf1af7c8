/*
 * Lists app entries, each a FilterMeta with a name, description, icon and package name, and opens
 * the tapped app's page through MoreAppActivity.openAppPage. Rows are inflated from item_more_app,
 * and each holder sets the FunctionPro-Medium font from assets on both text views. The Activity
 * passed in is cast to MoreAppActivity on each tap, so it has to be one.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.activity.MoreAppActivity;
import slim.face.body.tune.model.FilterMeta;

public class MoreAppAdapter extends RecyclerView.Adapter {

    private Activity activity;

    ArrayList<FilterMeta> apps;

    public MoreAppAdapter(Activity activity, ArrayList<FilterMeta> apps) {

        this.activity = activity;
        this.apps = apps;

    }

    @Override
    public int getItemCount() {

        // The list is read on each call and is not copied by the constructor, so changes show once
        // the adapter is notified.
        return apps.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((MoreAppViewHolder) holder, position);

    }

    public void bindViewHolder(MoreAppViewHolder holder, int position) {

        final FilterMeta meta = apps.get(position);

        holder.name.setText(meta.getName());
        holder.description.setText(meta.getDescription());

        // Glide loads whatever getIcon returns into the icon view and replaces any load pending
        // for that view when it is recycled.
        Glide.with(App.getContext()).load(meta.getIcon()).into(holder.icon);

        // The listener captures this row's meta, so the package name used is the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MoreAppActivity) activity).openAppPage(meta.getPackageName());

            }
        });
    }

    public MoreAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new MoreAppViewHolder(view);
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ImageView icon;

        public TextView description;

        public MoreAppViewHolder(View view) {

            super(view);

            name = (TextView) view.findViewById(R.id.tv_name);
            description = (TextView) view.findViewById(R.id.tv_description);

            // The font is read from assets again for every holder created.
            Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "font/FunctionPro-Medium.otf");
            name.setTypeface(tf);
            description.setTypeface(tf);

            icon = (ImageView) view.findViewById(R.id.imgv_icon);

        }
    }

}
