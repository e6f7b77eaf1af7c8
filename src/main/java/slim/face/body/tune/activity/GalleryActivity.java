/*
 * Shows the files in an app-named folder on external storage in a three-column grid, and lets the
 * user open one for sharing or select several and delete them. onCreate builds FilterSelection
 * items from the folder and passes them to GalleryAdapter. It then flips editMode from true to
 * false through toggleEditMode, so the screen opens in browse mode. Clicks change each item's
 * checked flag in place and deletion removes entries from items; both then call
 * notifyDataSetChanged so the grid matches the list. onResume loads a banner ad unless AppPrefs
 * reports the active state.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.adapter.GalleryAdapter;
import slim.face.body.tune.model.FilterSelection;
import slim.face.body.tune.prefs.AppPrefs;

public class GalleryActivity extends Activity {

    @BindView(R.id.imgv_back)
    ImageView mImgvBack;
    @BindView(R.id.imgv_edit)
    ImageView mImgvEdit;
    @BindView(R.id.rcv_gallery)
    RecyclerView mRcvGallery;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;

    private GalleryAdapter adapter;
    /**
     * Left null when external storage is not mounted, and in that case the item list stays empty.
     */
    private File galleryDir;
    /**
     * The list handed to GalleryAdapter; positions passed to handleItemClick index into it.
     */
    private ArrayList<FilterSelection> items;
    /**
     * True while the user is selecting files to delete. onCreate sets it true only so that its
     * first toggle turns it false.
     */
    private boolean editMode;
    /**
     * Switches between browse and selection mode. The adapter gets the new mode and is redrawn,
     * and the edit button shows the done icon in selection mode or the edit icon in browse mode.
     * Delete and cancel are visible only in selection mode. It is called on entry, after a delete,
     * on cancel and from the edit button.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.setSelectionMode(editMode);
        adapter.notifyDataSetChanged();
        if (editMode) {
            mImgvEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            mTvCancel.setVisibility(View.VISIBLE);
            mTvDelete.setVisibility(View.VISIBLE);
        } else {
            mImgvEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            mTvCancel.setVisibility(View.GONE);
            mTvDelete.setVisibility(View.GONE);

        }
    }

    /**
     * In selection mode a click flips the item's checked flag and redraws the grid. Otherwise it
     * opens ShareActivity with the file path and a parent_activity extra of "1". The position must
     * be a valid index into items.
     */
    public void handleItemClick(int position) {
        if (editMode) {
            items.get(position).setChecked(!items.get(position).isChecked());
            adapter.notifyDataSetChanged();
        } else {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            shareIntent.putExtra("share_path", items.get(position).getPath());
            shareIntent.putExtra("parent_activity", "1");
            startActivity(shareIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, so a back press in selection mode does not first return
        // to browse mode.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        // Without mounted storage a toast is shown, galleryDir stays null and the grid stays
        // empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            // The path is the external storage root plus the app_name string. mkdirs creates the
            // folder on first run so the directory check below can pass.
            galleryDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + getResources().getString(R.string.app_name));
            galleryDir.mkdirs();
        }

        items = new ArrayList<>();
        if (galleryDir != null && galleryDir.isDirectory()) {
            File[] files = galleryDir.listFiles();
            for (int i = 0; i < files.length; i++){
                FilterSelection filterSelection = new FilterSelection();
                if (files[i].getAbsolutePath().endsWith("")){
                    filterSelection.setPath(files[i].getAbsolutePath());
                    items.add(filterSelection);
                }
            }
        }

        adapter = new GalleryAdapter(this, items);
        mRcvGallery.setAdapter(adapter);
        // Three columns per row.
        mRcvGallery.setLayoutManager(new GridLayoutManager(this, 3));

        // Setting true and then toggling leaves editMode false and applies the browse-mode icon
        // and hidden delete and cancel controls.
        editMode = true;
        toggleEditMode();
    }

    /**
     * Handles the four toolbar controls by view id; any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                // Each checked entry has its file deleted, is removed from items, and gets a media
                // scan broadcast. i-- is needed because removal shifts the next entry into index
                // i. For example, with [A checked, B checked, C]: at i=0, A is removed and i
                // becomes -1; the loop returns to 0, finds B and removes it; C, now at 0, stays.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()) {
                        File deletedFile = new File(items.get(i).getPath());
                        deletedFile.delete();
                        items.remove(i);
                        MainActivity.scanFile(deletedFile, App.getContext());
                        i--;
                    }

                }
                // Leaving selection mode also redraws the grid, so the removed entries disappear.
                toggleEditMode();
                break;
            case R.id.tv_cancel:
                toggleEditMode();
                break;
            case R.id.imgv_back:
                finish();
                break;
            case R.id.imgv_edit:
                toggleEditMode();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. The banner is hidden when AppPrefs is active; otherwise a fresh ad
        // is requested, and the listener's overrides only call super.
        AdView adsView = (AdView) findViewById(R.id.adsView);
        if(AppPrefs.getInstance().isActive()){
            adsView.setVisibility(View.GONE);
        } else {
            adsView.loadAd(new AdRequest.Builder().build());
            adsView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

}
