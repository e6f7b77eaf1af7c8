/*
 * Runs a photo editing screen: it loads the image named by the "filePath" intent extra into a
 * FilterImageContainer, opens stretch tool fragments over it, and records each finished tool
 * session as a FilterHistory on an undo stack, with a matching redo stack. onBackPressed closes
 * the open tool and commits its history, while the toolbar's undo and redo buttons move entries
 * between the two stacks and swap the bitmap on screen. Saving replays every recorded filter on a
 * freshly loaded original, one background thread per step, then writes the file. It then either
 * shows an interstitial ad or goes straight to FilterActivity.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.actionbar.MainActionBar;
import slim.face.body.tune.filter.FilterHistory;
import slim.face.body.tune.filter.ImageFilter;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.stretch.StretchFaceFragment;
import slim.face.body.tune.stretch.StretchHFragment;
import slim.face.body.tune.stretch.StretchVFragment;
import slim.face.body.tune.stretch.TuneFragment;
import slim.face.body.tune.util.ImageUtils;
import slim.face.body.tune.view.AlertDialogBuilder;
import slim.face.body.tune.view.AnimationCallbacks.Callback;
import slim.face.body.tune.view.AnimationCallbacks.EndListenerAdapter;
import slim.face.body.tune.view.ButtonDialog.ButtonClickListener;
import slim.face.body.tune.view.FilterImageContainer;
import slim.face.body.tune.view.ProgressDialog;

public class EditActivity extends CustomActionBarActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Read from the intent in initEditor; SaveImageTask reloads the original image from this path,
     * so the saved result is rebuilt from the source file rather than from the on-screen bitmap.
     */
    String filePath;
    private ImageView stretchHButton;
    private ImageView stretchVButton;
    /**
     * The tool fragment opened from the bottom toolbar, or null when no tool is open;
     * onBackPressed uses it to decide whether a history entry is committed.
     */
    private TuneFragment currentTool;
    private MainActionBar editToolbar;
    private ProgressDialog loadingDialog;
    private FilterImageContainer filterContainer;
    /**
     * Each entry is one finished tool session, oldest first; the save task replays all entries in
     * this order.
     */
    ArrayList<FilterHistory> undoStack;
    /**
     * Stays null until the first edit is committed; after that each committed edit destroys its
     * entries and replaces it with an empty list.
     */
    ArrayList<FilterHistory> redoStack;
    /**
     * Passed as the visibility argument when the editor returns from a tool; only its being
     * nonzero matters there.
     */
    private int toolbarBottomHeight;
    private LinearLayout bottomToolbar;
    /**
     * Time in milliseconds of the last back press that was acted on.
     */
    private long lastBackTime;
    private AppPrefs appSettings;
    private ImageView stretchFaceButton;
    private InterstitialAd interstitialAd;

    /**
     * Only zero versus nonzero matters: zero sets INVISIBLE, so the toolbar keeps its layout
     * space, and any other value, such as toolbarBottomHeight, sets VISIBLE.
     */
    private void setBottomToolbarVisible(int visible, EndListenerAdapter endListener) {
        if (visible == 0) {
            bottomToolbar.setVisibility(View.INVISIBLE);
        } else {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new dialog and overwrites loadingDialog, and dismissLoading clears the
     * field, so every show must be matched by exactly one dismiss.
     */
    private void showLoading(String message) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Popping any existing entry first keeps at most one tool on the back stack under the
     * "BODYTUNE" name; the bottom toolbar is hidden while the tool is open.
     */
    private void openTool(TuneFragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fts.replace(R.id.frame_container, fragment);
        fts.addToBackStack("BODYTUNE");
        fts.commit();
        hideBottomToolbar(null);
    }

    private void hideBottomToolbar(EndListenerAdapter endListener) {
        setBottomToolbarVisible(0, endListener);
    }

    /**
     * The listener is attached right after the load request; the ad is shown only once it reports
     * loaded, and both a load failure and closing the ad continue to openFilterActivity, so the
     * user reaches the next screen either way.
     */
    private void showAdThenSave(final File file) {
        loadAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                openFilterActivity(file);
            }

            @Override
            public void onAdClosed() {
                openFilterActivity(file);
            }
        });
    }

    /**
     * Called from onCreate after the action bar is set; assumes the intent has extras with
     * "filePath". The loading dialog is shown before setImagePath and closed by the container's
     * load callback.
     */
    private void initEditor() {
        undoStack = new ArrayList<FilterHistory>();
        Resources res = getResources();
        toolbarBottomHeight = (int)res.getDimension(R.dimen.strech_toolbar_bottom_height);
        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("filePath");
        filterContainer = (FilterImageContainer) findViewById(R.id.container_filter_image);
        showLoading(getString(R.string.loader_waiting));
        filterContainer.setInitedLoadListener(new Callback() {
            @Override
            public void onComplete() {
                dismissLoading();
            }
        });
        filterContainer.setImagePath(filePath);
    }

    void dismissLoading() {
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Undoes the tool layout once a tool closes: a 200 ms restore animation on the container, the
     * bottom toolbar shown again, and the edit action bar reinstated.
     */
    private void returnToEditMode() {
        filterContainer.setUseBottomToolbar(true);
        filterContainer.createRestoreAnimation(null)
        .setDuration(200L)
        .start();
        setBottomToolbarVisible(toolbarBottomHeight, new EndListenerAdapter() {
            @Override
            public void onEnd() {
                filterContainer.updateImageBounds(true);
            }
        });
        setCustomActionBar(editToolbar);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Keeps the whole replay off the UI thread; SaveImageTask starts further threads for each
     * filter step and for the final write.
     */
    private void saveImage() {
        new Thread(new SaveImageTask()).start();
    }

    /**
     * Reached from SaveTask on a background thread. Ad-free users and devices without a network go
     * directly to FilterActivity, and only the ad path is moved onto the UI thread before showing
     * the ad.
     */
    public void onImageSaved(final File file) {
        dismissLoading();
        if (appSettings.isAdFree()) {
            openFilterActivity(file);
            return;
        }
        if (isNetworkAvailable(this)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAdThenSave(file);
                    }
                });
                return;
            }
            showAdThenSave(file);
        } else {
            openFilterActivity(file);
        }
    }

    public boolean isNetworkAvailable(Activity activity) {
        // A network that is still connecting also counts as available.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
    }

    /**
     * The saved file travels as a file URI in the intent data, and finishing this activity means
     * back from FilterActivity does not return to the editor.
     */
    public void openFilterActivity(File file) {
        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
        intent.setData(Uri.fromFile(file));
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ignore back presses that follow each other within 400 ms
        if (System.currentTimeMillis() > lastBackTime + 400) {
            if (System.currentTimeMillis() > lastBackTime + 400) {
                lastBackTime = System.currentTimeMillis();
            }
            // With a tool open, the tool's consumeBack decides whether to close; a finished
            // FilterHistory is pushed onto undoStack, and every redo entry is destroyed because a
            // new edit discards the redo branch.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (currentTool != null) {
                    if (currentTool.consumeBack()) {
                        FilterHistory filterProcessor = currentTool.getFilterProcessor();
                        if (filterProcessor != null && filterProcessor.isFinished()) {
                            undoStack.add(currentTool.getFilterProcessor());
                            if (redoStack != null) {
                                for (int i = 0; i < redoStack.size(); i++) {
                                    redoStack.get(i).destroy();
                                }
                            }
                            redoStack = new ArrayList<FilterHistory>();
                            editToolbar.setUndoCount(undoStack.size());
                            editToolbar.setRedoCount(redoStack.size());
                            // The before/after button is enabled only while at least one edit can
                            // be undone.
                            if (editToolbar.getUndoCount() > 0) {
                                editToolbar.beforeAfterButton.setEnabled(true);
                            } else {
                                editToolbar.beforeAfterButton.setEnabled(false);
                            }
                        }
                        currentTool = null;
                        returnToEditMode();
                        getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // A back stack entry without a current tool is simply closed.
                    returnToEditMode();
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // At the top level with edits present, the user must confirm the discard; the yes
                // button dismisses the dialog and 180 ms later recycles the image view's bitmaps
                // and finishes. With no edits it finishes at once.
                if (editToolbar.getUndoCount() > 0) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                    alertDialog.init();
                    alertDialog.setMessage(getString(R.string.alert_abort_edit_message));
                    alertDialog.setNegativeButton(getString(R.string.alert_abort_edit_no), new ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int id, View view) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setPositiveButton(getString(R.string.alert_abort_edit_yes), new ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int id, View view) {
                            dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    filterContainer.getImageView().recycleBitmaps();
                                    finish();
                                }
                            }, 180);
                        }
                    });
                    alertDialog.show();
                } else {
                    filterContainer.getImageView().recycleBitmaps();
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_undo:

                // Undo moves the newest entry to redoStack and shows its getOriginal bitmap, the
                // image before that edit; for example undo 3 and redo 0 become 2 and 1.
                if (undoStack != null && undoStack.size() != 0) {
                    FilterHistory history = undoStack.remove(undoStack.size() - 1);
                    redoStack.add(history);
                    filterContainer.getImageView().setScreenBitmap(history.getOriginal());
                    filterContainer.refresh();
                    filterContainer.updateImageBounds(false);
                    editToolbar.setUndoCount(undoStack.size());
                    editToolbar.setRedoCount(redoStack.size());
                    if (editToolbar.getUndoCount() > 0) {
                        editToolbar.beforeAfterButton.setEnabled(true);
                    } else {
                        editToolbar.beforeAfterButton.setEnabled(false);
                    }
                }
                return;
            case R.id.imgv_redo:

                // Redo is the reverse: the newest redo entry returns to undoStack and its getLast
                // bitmap, the image after that edit, is shown.
                if (redoStack != null && redoStack.size() != 0) {
                    FilterHistory history = redoStack.remove(redoStack.size() - 1);
                    undoStack.add(history);
                    filterContainer.getImageView().setScreenBitmap(history.getLast());
                    filterContainer.refresh();
                    filterContainer.updateImageBounds(false);
                    editToolbar.setUndoCount(undoStack.size());
                    editToolbar.setRedoCount(redoStack.size());
                    if (editToolbar.getUndoCount() > 0) {
                        editToolbar.beforeAfterButton.setEnabled(true);
                    } else {
                        editToolbar.beforeAfterButton.setEnabled(false);
                    }
                }
                return;
            // Each stretch button builds a fresh fragment bound to the container's image view;
            // currentTool keeps it until onBackPressed commits or closes it.
            case R.id.imgv_stretch_h:

                currentTool = new StretchHFragment();
                currentTool.setup(getApplicationContext(), filterContainer.getImageView());
                openTool(currentTool);
                return;
            case R.id.imgv_stretch_v:

                currentTool = new StretchVFragment();
                currentTool.setup(getApplicationContext(), filterContainer.getImageView());
                openTool(currentTool);
                return;
            case R.id.imgv_stretch_face:

                currentTool = new StretchFaceFragment();
                currentTool.setup(getApplicationContext(), filterContainer.getImageView());
                openTool(currentTool);
                return;
            // Cancel reuses the back handling, including the 400 ms guard and the discard
            // confirmation.
            case R.id.imgv_cancel:
                onBackPressed();
                return;
            // Save shows the loading dialog and starts the background replay and write.
            case R.id.imgv_save:
                // The dialog is dismissed in onImageSaved once the file is written, or by the save
                // task when it cannot be written.
                showLoading("Applying...");
                saveImage();
                return;
            default:
                return;
        }
    }

    /**
     * The interstitial ad and editToolbar are created before initEditor, so the save path and back
     * handling can use them; the activity receives both clicks and touches from the toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appSettings = AppPrefs.getInstance();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        interstitialAd = new InterstitialAd(App.getContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        bottomToolbar = (LinearLayout)findViewById(R.id.ll_bottom_toolbar);

        stretchHButton = (ImageView)findViewById(R.id.imgv_stretch_h);
        stretchHButton.setOnClickListener(this);

        stretchVButton = (ImageView)findViewById(R.id.imgv_stretch_v);
        stretchVButton.setOnClickListener(this);

        stretchFaceButton = (ImageView)findViewById(R.id.imgv_stretch_face);
        stretchFaceButton.setOnClickListener(this);

        editToolbar = new MainActionBar(getApplicationContext());
        editToolbar.setOnClickListener(this);
        editToolbar.setOnTouchListener(this);
        setCustomActionBar(editToolbar);

        initEditor();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles only the before/after button: ACTION_DOWN sets it pressed and calls
     * setBeforeAfter(0), ACTION_UP clears it and calls setBeforeAfter(1), then the image is
     * redrawn; every event, including other actions, is consumed by returning true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() != R.id.imgv_before_after) {
            return true;
        }
        boolean down;
        boolean up;
        switch (event.getAction()) {
            default:
                return true;
            case MotionEvent.ACTION_DOWN:
                down = true;
                up = false;
                break;
            case MotionEvent.ACTION_UP:
                down = false;
                up = true;
                break;
        }

        view.setPressed(down);
        filterContainer.getImageView().setBeforeAfter(up ? 1 : 0);
        filterContainer.invalidateImage(false);
        return true;
    }

    // Applies every recorded filter in turn to the original image, then saves the result.
    private class SaveImageTask implements Runnable {

        /**
         * Flattened filters from every undo entry in order; for example entries holding 2 and 1
         * filters give three processors, indices 0 to 2.
         */
        private ArrayList<ImageFilter> processors = new ArrayList<>();

        /**
         * A null bitmap ends the chain at this point without starting another step.
         */
        private void processNext(Bitmap bitmap, int index) {
            if (bitmap != null) {
                new Thread(new FilterStepTask(index, bitmap)).start();
            }
        }

        public void saveResult(Bitmap bitmap) {
            if (bitmap != null) {
                new Thread(new SaveTask(bitmap)).start();
            }
        }

        @Override
        public void run() {
            // Frees the cached bitmaps held by every history entry before the replay, then
            // flattens the filters and starts the chain at index 0 with the reloaded original.
            Bitmap original = ImageUtils.loadBitmapFromPath(getApplicationContext(), filePath);
            if (redoStack != null) {
                for (int i = 0; i < redoStack.size(); i++) {
                    redoStack.get(i).clearBitmaps();
                }
            }
            for (int i = 0; i < undoStack.size(); i++) {
                undoStack.get(i).clearBitmaps();
            }
            for (int i = 0; i < undoStack.size(); i++) {
                ArrayList<ImageFilter> filters = undoStack.get(i).getFilters();
                for (int j = 0; j < filters.size(); j++) {
                    this.processors.add(filters.get(j));
                }
            }
            processNext(original, 0);
        }

        class FilterStepTask implements Runnable {
            private final int index;
            private final Bitmap bitmap;

            FilterStepTask(int index, Bitmap bitmap) {
                this.index = index;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // The filter at this index receives the current bitmap; its output arrives later
                // through StepListener.
                ImageFilter processor = processors.get(index);
                processor.setBitmap(bitmap);
                processor.setListener(getApplicationContext(), new StepListener(index, bitmap, processor));
            }

            class StepListener implements ImageFilter.OnBitmapReadyListener {
                private final int index;
                private final Bitmap bitmap;
                private final ImageFilter processor;

                StepListener(int index, Bitmap bitmap, ImageFilter processor) {
                    this.index = index;
                    this.bitmap = bitmap;
                    this.processor = processor;
                }

                @Override
                public void onBitmapReady(Bitmap result) {
                    // With three processors, index 0 gives 1 and index 1 gives 2, and each of
                    // those steps recycles its input bitmap and filter before going on; index 2
                    // gives 3, which reaches the size, so that result is saved.
                    int nextIndex = this.index + 1;
                    if (processors.size() <= nextIndex) {
                        saveResult(result);
                    } else {
                        this.bitmap.recycle();
                        this.processor.recycle();
                        processNext(result, nextIndex);
                    }
                }
            }
        }

        /**
         * Writes the final bitmap using the app_name string as the name argument to
         * ImageUtils.saveBitmap.
         */
        class SaveTask implements Runnable {
            private Bitmap bitmap;

            SaveTask(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // The bitmap is recycled after writing. onImageSaved is only called when a file was
                // produced; otherwise the loading dialog is dismissed.
                File file = ImageUtils.saveBitmap(getApplicationContext(), getResources().getString(R.string.app_name), bitmap);
                bitmap.recycle();
                if (file != null) {
                    onImageSaved(file);
                } else {
                    dismissLoading();
                }
            }
        }
    }
}
