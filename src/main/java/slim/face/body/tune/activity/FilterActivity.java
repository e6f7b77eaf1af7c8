/*
 * Runs a photo filter screen. It decodes the image named by the launching intent's data URI, sizes
 * a preview container to that image's aspect ratio, and lists filter categories parsed from a raw
 * JSON resource. Picking a category either shows its filters at once or starts FilterLoadTask
 * behind a loading dialog; picking a filter is gated by category id, a premium flag kept in
 * AppPrefs and a "rating_pref" preference, and shows the purchase panel when refused. Saving
 * renders the preview at source resolution into a PNG off the UI thread, then shares it, sometimes
 * after an interstitial ad. Billing results update the premium flag through the two listener
 * fields and onActivityResult.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.a.e;
import com.google.android.a.f;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.adapter.CategoryAdapter;
import slim.face.body.tune.adapter.FilterAdapter;
import slim.face.body.tune.clayout.PreviewLayout;
import slim.face.body.tune.model.FilterCategories;
import slim.face.body.tune.model.FilterCategory;
import slim.face.body.tune.model.FilterItem;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.helper.BillingHelper;
import slim.face.body.tune.helper.BillingListener;
import slim.face.body.tune.g.FilterLoadTask;
import slim.face.body.tune.g.OnAnimationChangeListener;
import slim.face.body.tune.view.CView;
import slim.face.body.tune.view.ProgressDialog;

public class FilterActivity extends Activity implements OnAnimationChangeListener, CategoryAdapter.OnCategoryClickListener, BillingListener {

    /**
     * Size of the preview container taken on the first global layout pass; onCreate uses it to
     * choose the fit direction and the save scale.
     */
    private int previewWidth, previewHeight;
    @BindView(R.id.imgv_cancel)
    ImageView mImgvCancel;
    @BindView(R.id.imgv_done)
    ImageView mImgvDone;
    @BindView(R.id.imgv_preview)
    ImageView mImgvPreview;
    @BindView(R.id.prl_content)
    PercentRelativeLayout mPrlContent;
    @BindView(R.id.pl_preview)
    PreviewLayout mPlPreview;
    @BindView(R.id.cview)
    CView mCView;
    @BindView(R.id.rcv_filter_category)
    RecyclerView mRcvFilterCategory;
    @BindView(R.id.rcv_filter)
    RecyclerView mRcvFilter;
    @BindView(R.id.rl_purchase)
    RelativeLayout mRlPurchase;
    @BindView(R.id.rl_rate)
    RelativeLayout mRlRate;
    @BindView(R.id.rl_separation)
    RelativeLayout mRlSeparation;
    @BindView(R.id.imgv_close_purchase)
    ImageView mImgvClosePurchase;
    @BindView(R.id.btn_purchase)
    Button mBtnPurchase;
    @BindView(R.id.fr_loading)
    FrameLayout mFrLoading;
    @BindView(R.id.imgv_loading)
    ImageView mImgvLoading;
    /**
     * Starts empty in onCreate and is handed to every FilterLoadTask this screen starts.
     */
    private LinkedHashMap<String, FilterItem> filterMap;
    private Uri imageUri;
    /**
     * Recomputed on each applyFilter call; it decides between applying the filter and showing the
     * purchase panel.
     */
    private boolean canApplyFilter;
    private FilterCategories filterCatalog;
    private CategoryAdapter categoryAdapter;
    private FilterAdapter filterAdapter;
    private FilterCategory currentGroup;
    /**
     * Non-null from showLoading until hideLoading; applyFilter treats a showing dialog as busy and
     * ignores the tap.
     */
    private ProgressDialog loadingDialog;
    private BillingHelper billingHelper;
    private Typeface typeface;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_rate)
    TextView mTvRate;
    @BindView(R.id.tv_purchase)
    TextView mTvPurchase;

    private InterstitialAd interstitialAd;
    private AppPrefs appSettings;

    /**
     * Returns null when decoding throws for any reason; onCreate then finishes the activity.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * First treats the URI path as a file path, and only if no such file exists asks the content
     * resolver for the DATA column of the first row.
     */
    private File resolveFile(Context context, Uri imageUri) {
        File file = new File(imageUri.getPath());

        if (!file.exists()) {
            String filePath = null;
            Cursor cursor = null;
            try {
                /*
                 * Retrieve the file path.
                 */
                String[] projection = {MediaStore.Images.Media.DATA};
                // If the query throws, returns a null cursor or has no rows, the file built from
                // the raw URI path is returned, and it may not exist.
                cursor = context.getContentResolver().query(imageUri, projection, null, null, null);

                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // On an empty cursor moveToFirst returns false and the getString call throws,
                    // which lands in the catch below.
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                    file = new File(filePath);
                }
            } catch (Exception e) {
                /*
                 * Keep the file built from the URI path.
                 */
            } finally {
                if (cursor != null) {
                    /*
                     * Free up resources.
                     */
                    cursor.close();
                }
            }
        }
        return file;
    }

    /**
     * Each call makes a new non-cancelable dialog and stores it in loadingDialog, so hideLoading
     * and applyFilter can find it.
     */
    private void showLoading(String message) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * The rate row and its separator show only while "rating_pref" is still 0; the rate button
     * sets it to 1.
     */
    public void showPurchasePrompt() {
        mRlPurchase.setVisibility(View.VISIBLE);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        int preference = defaultSharedPreferences.getInt("rating_pref", 0);
        if (preference == 0) {
            mRlRate.setVisibility(View.VISIBLE);
            mRlSeparation.setVisibility(View.VISIBLE);
        } else {
            mRlRate.setVisibility(View.GONE);
            mRlSeparation.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the save dialog, then shares at once for premium users or when offline; only
     * non-premium users with a network see an ad first.
     */
    public void prepareShare(final File file) {
        hideLoading();

        if (
                appSettings.isActive()) {
            shareFile(file);
        } else if (isNetworkAvailable(this)) {
            showAdThenShare(file);
        } else {
            shareFile(file);
        }
    }

    /**
     * The listener is attached right after loadAd; sharing follows either a failed load or the ad
     * being closed.
     */
    private void showAdThenShare(final File file) {
        requestAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                shareFile(file);
            }

            @Override
            public void onAdClosed() {
                shareFile(file);
            }
        });
    }

    /**
     * Example: category id "3" without the premium flag but with rating_pref 1 is allowed; id "5"
     * without premium shows the purchase panel.
     */
    public void applyFilter(FilterItem filterItem, FilterCategory filterCategory) {

        boolean isFilterBlocked = false;

        // Taps arriving while any loading dialog is up are ignored entirely.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            isFilterBlocked = true;
        }

        if (!isFilterBlocked) {

            this.currentGroup = filterCategory;

            // Ids below 2 are always free; parseInt throws NumberFormatException for a non-numeric
            // id.
            if (Integer.parseInt(filterCategory.getCategoryId()) < 2) {

                canApplyFilter = true;
            } else {
                if (appSettings.getFlag("active_full_features"))
                    canApplyFilter = true;
                else
                    canApplyFilter = false;
            }

            if (!canApplyFilter) {

                // Only ids 2 and 3 (at least 2, below 4) can be unlocked by having rated; 4 and
                // above need the premium flag.
                if (Integer.parseInt(filterCategory.getCategoryId()) < 4) {

                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    int preference = defaultSharedPreferences.getInt("rating_pref", 0);
                    if (preference == 0) {
                        canApplyFilter = false;
                    } else {
                        canApplyFilter = true;
                    }
                }
            }

            if (canApplyFilter) {

                // Marks every filter whose id matches the chosen one as selected and clears the
                // rest, so the adapter shows one highlight.
                for (int i = 0; i < filterCategory.getFilters().size(); i++) {
                    final FilterItem filter = filterCategory.getFilters().get(i);

                    if (filter.getId() == filterItem.getId()) {

                        filter.setSelected(true);
                    } else {

                        filter.setSelected(false);
                    }
                }
                // The dialog goes up before CView starts the filter; it also blocks further
                // applyFilter calls until hideLoading runs.
                showLoading("Applying filter...");
                mCView.setFilter(filterItem);
            } else {
                showPurchasePrompt();
            }
        }

    }

    /**
     * Updates the selected flag across all categories first so the category strip redraws, then
     * shows or loads the filters of the clicked one.
     */
    @Override
    public void onCategoryClick(FilterCategory item) {
        for (int i = 0; i < filterCatalog.getCategories().size(); i++) {
            final FilterCategory filterCategory = filterCatalog.getCategories().get(i);
            if (filterCategory.getCategoryId() == item.getCategoryId()) {
                filterCategory.setSelectedFlag(true);
            } else {
                filterCategory.setSelectedFlag(false);
            }
        }
        categoryAdapter.notifyDataSetChanged();

        // An expanded category is shown directly; otherwise FilterLoadTask gets the source URI,
        // the category and the shared filterMap.
        if (item.isExpanded()) {
            showFilters(item);
        } else {
            showLoading("Loading filters...");
            FilterLoadTask loadTask = new FilterLoadTask(App.getContext(), FilterActivity.this, imageUri, item, filterMap);
            loadTask.execute();
        }
    }

    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void onLoadingCancelled() {
        hideLoading();
    }

    /**
     * Runs exportCachedImage before opening ShareActivity with the saved path and a
     * "parent_activity" value of "0".
     */
    public void shareFile(final File file) {
        exportCachedImage();

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("share_path", file.getPath());
        shareIntent.putExtra("parent_activity", "0");
        startActivity(shareIntent);
    }

    public void showFilters(FilterCategory filterGroup) {
        filterAdapter = new FilterAdapter(this, filterGroup);
        mRcvFilter.setAdapter(filterAdapter);
    }

    /**
     * Resolves the file behind imageUri, deletes it if present, then passes it to
     * MainActivity.scanFile.
     */
    public void exportCachedImage() {
        final File privateFile = resolveFile(App.getContext(), imageUri);

        if (privateFile.exists()) {

            privateFile.delete();
        }

        MainActivity.scanFile(privateFile, App.getContext());
    }

    /**
     * Closes the loading dialog, then rebinds the filter list to the given category.
     */
    public void refreshFilters(FilterCategory filterGroup) {
        hideLoading();
        showFilters(filterGroup);
    }

    /**
     * Besides dismissing the dialog, refreshes the filter adapter so selection changes made in
     * applyFilter become visible.
     */
    private void hideLoading() {
        if (loadingDialog != null) {

            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (filterAdapter != null) {

            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses a folder named after the app on mounted external storage, otherwise the app cache
     * directory, creating it when absent.
     */
    private File getSaveDirectory() {
        File imageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        } else {
            imageDir = getCacheDir();
        }
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    /**
     * Tries the market: scheme first and falls back to the web store URL when no activity handles
     * it.
     */
    private void rateApp() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public com.google.android.a.d.c getInventoryListener() {
        return inventoryListener;
    }

    @Override
    public com.google.android.a.d.a getPurchaseListener() {
        return purchaseListener;
    }

    /**
     * Exits early when the helper is gone or result.c() is true; otherwise stores whether hasSku
     * accepts the "active_full_features" purchase. With no such purchase the stored flag is left
     * unchanged.
     */
    com.google.android.a.d.c inventoryListener = new com.google.android.a.d.c() {

        @Override
        public void a(e result, f inventory) {
            if (billingHelper.getHelper() == null)
                return;

            // Quit if the query failed.
            if (result != null && result.c()) {
                return;
            }

            /*
             * Check for items we own; the purchase's developer payload
             * is checked as well.
             */

            if (inventory != null) {
                // Do we have the premium upgrade?
                com.google.android.a.g premiumPurchase = inventory.a("active_full_features");
                if (premiumPurchase != null) {
                    boolean isPremiumPurchased = billingHelper.hasSku(premiumPurchase, "YOUR_DEVELOPER_PAYLOAD");
                    appSettings.setFlag("active_full_features", isPremiumPurchased);
                }
            }
        }
    };
    /**
     * Can only set the premium flag to true, when the SKU is "active_full_features" and hasSku
     * accepts it; it never clears the flag.
     */
    com.google.android.a.d.a purchaseListener = new com.google.android.a.d.a() {
        @Override
        public void a(e result, com.google.android.a.g purchase) {
            if (billingHelper.getHelper() == null)
                return;

            if (result.c()) {

                return;
            }

            if (purchase != null && purchase.b().equals("active_full_features")
                    && billingHelper.hasSku(purchase, "YOUR_DEVELOPER_PAYLOAD")) {
                appSettings.setFlag("active_full_features", true);
            }
        }
    };

    /**
     * With no helper this returns without calling super; otherwise results the helper does not
     * consume go to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper.getHelper() == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.getHelper().a(requestCode, resultCode, data)) {
            // Not handled by the helper, so use the default handling
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_cancel:
                onBackPressed();
                break;
            case R.id.imgv_done:
                showLoading("Saving...");
                new SaveImageTask().execute();
                break;
            case R.id.imgv_close_purchase:
                mRlPurchase.setVisibility(View.GONE);
                break;
            // Opens the store, records rating_pref 1 with a synchronous commit, which unlocks ids
            // 2 and 3 in applyFilter, then hides the panel.
            case R.id.btn_rate:
                rateApp();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                SharedPreferences.Editor preferencesEditor = defaultSharedPreferences.edit();
                preferencesEditor.putInt("rating_pref", 1);
                preferencesEditor.commit();
                mRlPurchase.setVisibility(View.GONE);
                break;
            case R.id.btn_purchase:
                mRlPurchase.setVisibility(View.GONE);
                // The panel is hidden before the purchase flow starts; purchaseListener receives
                // the outcome.
                billingHelper.launchPurchase("active_full_features", "YOUR_DEVELOPER_PAYLOAD");
                break;
        }
    }

    /**
     * Order matters: views are bound before use, the bitmap check can finish the activity early,
     * and the adapters and billing helper exist before onCategoryClick loads the first category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);

        appSettings = AppPrefs.getInstance();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        interstitialAd = new InterstitialAd(App.getContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        Intent intent = getIntent();
        imageUri = intent.getData();

        final Bitmap loadBitmap = loadBitmap(imageUri);
        if (loadBitmap == null) {
            finish();
            return;
        }

        // Width over height of the source image, for example 2000 by 1000 gives 2.0.
        float ratio = (float) loadBitmap.getWidth() / (float) loadBitmap.getHeight();

        mPlPreview.setLayoutRatio(ratio);
        ImageView previewView = new ImageView(this);
        previewView.setImageBitmap(null);
        mPlPreview.addView(previewView);

        try (InputStream is = getResources().openRawResource(R.raw.data)) {
            filterCatalog = new Gson().fromJson(new InputStreamReader(is), FilterCategories.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        filterMap = new LinkedHashMap<String, FilterItem>();

        // The listener removes itself so the fit below runs once, after the container has real
        // dimensions.
        mPlPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlPreview.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

                previewWidth = mPlPreview.getWidth();
                previewHeight = mPlPreview.getHeight();

                int fitStatus = 0;
                float scale;

                // Image wider than the container fits by width. Example: a 2000x1000 image in a
                // 1000x1500 container gives 2.0 > 0.667, status 0, scale 2000/1000 = 2, and a
                // 1000x500 preview.
                if (mPlPreview.getLayoutRatio() > (float) previewWidth / (float) previewHeight) {
                    fitStatus = 0;
                    scale = (float) loadBitmap.getWidth() / (float) previewWidth;
                    mPlPreview.setScale(scale);
                } else {
                    fitStatus = 1;
                    scale = (float) loadBitmap.getHeight() / previewHeight;
                    mPlPreview.setScale(scale);
                }

                mCView.setOnAnimationChangeListener(FilterActivity.this);

                final int status = fitStatus;

                // Posted so the size changes run after this layout callback returns; CView is
                // given the same box as the container.
                mPlPreview.post(new Runnable() {
                    @Override
                    public void run() {

                        if (status == 0) {
                            mPlPreview.getLayoutParams().width = previewWidth;
                            mPlPreview.getLayoutParams().height = (int) (previewWidth / mPlPreview.getLayoutRatio());
                        } else {
                            mPlPreview.getLayoutParams().width = (int) (previewHeight * mPlPreview.getLayoutRatio());
                            mPlPreview.getLayoutParams().height = previewHeight;
                        }

                        if (status == 0) {
                            mCView.getLayoutParams().width = previewWidth;
                            mCView.getLayoutParams().height = (int) (previewWidth / mPlPreview.getLayoutRatio());
                        } else {
                            mCView.getLayoutParams().width = (int) (previewHeight * mPlPreview.getLayoutRatio());
                            mCView.getLayoutParams().height = previewHeight;
                        }

                        // Decodes the image a second time so CView gets a separate Bitmap from the
                        // one used for measuring.
                        Bitmap toolLoadBitmap = loadBitmap(imageUri);
                        if (toolLoadBitmap != null) {

                            mCView.setupImage(FilterActivity.this,
                                    loadBitmap.getWidth(),
                                    mCView.getLayoutParams().width,
                                    loadBitmap.getHeight(),
                                    mCView.getLayoutParams().height,
                                    toolLoadBitmap,
                                    0,
                                    0,
                                    loadBitmap.getWidth(),
                                    loadBitmap.getHeight(),
                                    0.0F);
                        }
                    }
                });
            }
        });

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRcvFilterCategory.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(this, filterCatalog);
        mRcvFilterCategory.setAdapter(categoryAdapter);
        mRcvFilterCategory.scrollToPosition(Integer.MAX_VALUE / 2);

        mRcvFilter = (RecyclerView) findViewById(R.id.rcv_filter);
        mRcvFilter.setHasFixedSize(true);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this);
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvFilter.setLayoutManager(filterLayoutManager);

        canApplyFilter = false;

        billingHelper = new BillingHelper(this, "tag_edit_act");
        billingHelper.initHelper();

        // Selects the first category, which starts the first filter load; the catalog must have at
        // least one category.
        onCategoryClick(filterCatalog.getCategories().get(0));

        typeface = Typeface.createFromAsset(getAssets(), "font/FunctionPro-Medium.otf");

        mTvTitle.setTypeface(typeface);
        mTvRate.setTypeface(typeface);
        mTvPurchase.setTypeface(typeface);

    }

    /**
     * The preview is drawn in onPreExecute on the UI thread; only PNG encoding and the file write
     * run in the background.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        private File outputFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mPlPreview != null) {

                mPlPreview.setDrawingCacheEnabled(true);

                mPlPreview.buildDrawingCache();

                // Output size is the preview size times the fit scale, so the 1000x500 preview
                // with scale 2 yields a 2000x1000 bitmap.
                bitmap = Bitmap.createBitmap((int) (mPlPreview.getWidth() * mPlPreview.getScale()),
                        (int) (mPlPreview.getHeight() * mPlPreview.getScale()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                int count = mPlPreview.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mPlPreview.getChildAt(i);
                    // Only visible children are painted into the output bitmap.
                    if (v.getVisibility() == View.VISIBLE) {
                        v.draw(canvas);
                    }
                }
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            File saveDirectory = getSaveDirectory();
            // The name is the app name, an underscore and the current time in milliseconds, with a
            // .png extension.
            String filename = getResources().getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png";
            outputFile = new File(saveDirectory, filename);

            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                // A false return from compress becomes an IOException so the catch below handles
                // it like any write failure.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("Cannot write " + outputFile);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A null outputFile tells onPostExecute the save failed.
                outputFile = null;
            }

            try {
                // Holds the background thread for half a second before onPostExecute runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void finished) {
            super.onPostExecute(finished);

            // The bitmap and drawing cache are released first; on failure only the dialog closes,
            // otherwise the file is scanned and handed to prepareShare.
            bitmap.recycle();

            mPlPreview.destroyDrawingCache();

            if (outputFile == null) {
                hideLoading();
                return;
            }

            MainActivity.scanFile(outputFile, App.getContext());

            prepareShare(outputFile);
        }
    }
}
