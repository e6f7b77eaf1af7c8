/*
 * Final screen for a saved image. It previews the file at share_path, shares it to three specific
 * apps or through the system chooser, and shows a banner ad unless AppPrefs reports the app
 * active. Sharing inserts the file into MediaStore and sends the resulting content URI. The cancel
 * button and the back key both go through navigateBack, whose target depends on the
 * parent_activity extra read in onCreate. The cancel button may first show RatingHelper, as
 * counted by startCount.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.view.RatingHelper;

public class ShareActivity extends Activity {
    @BindView(R.id.imgv_cancel)
    ImageView mImgvCancel;

    @BindView(R.id.imgv_preview)
    ImageView mImgvPreview;

    @BindView(R.id.imgv_share_facebook)
    ImageView mImgvShareFacebook;

    @BindView(R.id.imgv_share_twitter)
    ImageView mImgvShareTwitter;

    @BindView(R.id.imgv_share_instagram)
    ImageView mImgvShareInstagram;

    @BindView(R.id.imgv_share_more)
    ImageView mImgvShareMore;

    /**
     * Taken from the share_path extra. It may be null, and then no preview is shown.
     */
    private String sharePath;

    /**
     * 0 means leaving returns to MainActivity; any other value just finishes this screen.
     */
    private int parentActivity;
    /**
     * Per instance and starting at 0; it is written to preferences as count_start_pref but never
     * read back here.
     */
    private int startCount;

    /**
     * A non-null launch intent serves only as a test that the package is installed. The send
     * intent is then addressed to that package directly, skipping the chooser. If insertImage
     * throws, the intent is still sent without an image. When the package is not installed, its
     * store page opens instead.
     */
    private void shareToPackage(String packageName, String path) {
        PackageManager manager = getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(packageName);
            try {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), path,
                                "Posted by MagazineMaker", "Share happy !")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("NOTICE", "CAN'T SEND");
            }
            share.setType("image/jpg");
            startActivity(share);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * CLEAR_TOP closes the activities above an existing MainActivity in the task, so it returns to
     * the front instead of a new copy being stacked.
     */
    private void openMainActivity() {
        Intent intent = new Intent(ShareActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Inserts into MediaStore as shareToPackage does, but lets the system chooser pick the target;
     * only the later setType, image/jpg, takes effect.
     */
    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/plain");
        try {
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sharePath,
                            "Posted by InstaDownload", "Share happy !")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("NOTICE", "CAN'T SEND");
        }
        share.setType("image/jpg");
        startActivity(Intent.createChooser(share, "Share via"));
    }

    public void navigateBack() {
        if (parentActivity == 0) {
            openMainActivity();
        } else {
            closeScreen();
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgv_cancel:
                // With rating_pref still 0, the prompt shows when startCount is 0 or above 3;
                // otherwise the screen is left. Example: successive clicks on one instance see
                // startCount 0, 2, 3 and 4. The first shows the prompt and stores 2, the second
                // and third navigate back and store 3 and 4, and the fourth shows the prompt again
                // and stores 2. A nonzero rating_pref always navigates back.
                int value = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("rating_pref", 0);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
                if (value == 0 && (startCount == 0 || startCount > 3)) {
                    new RatingHelper(ShareActivity.this).showAfterLaunches(1);
                    startCount = 1;
                } else {
                    navigateBack();
                }
                startCount++;
                editor.putInt("count_start_pref", startCount);
                editor.commit();
                break;
            case R.id.imgv_share_facebook:
                shareToPackage("com.facebook.katana", sharePath);
                break;
            case R.id.imgv_share_twitter:
                shareToPackage("com.twitter.android", sharePath);
                break;
            case R.id.imgv_share_instagram:
                shareToPackage("com.instagram.android", sharePath);
                break;
            case R.id.imgv_share_more:
                shareImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        // parent_activity must be passed as a decimal string; a missing bundle, a missing key or a
        // non-numeric value throws here.
        parentActivity = Integer.parseInt(getIntent().getExtras().getString("parent_activity"));
        if (parentActivity == 0) {
            mImgvCancel.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        } else {
            mImgvCancel.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        }

        sharePath = this.getIntent().getStringExtra("share_path");
        // The file is decoded at full size, and only when it exists.
        if (sharePath != null && new File(sharePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(sharePath);
            mImgvPreview.setImageBitmap(bitmap);
        }

        AdView mAdsView = (AdView) findViewById(R.id.adsView);
        AppPrefs settings = AppPrefs.getInstance();
        if (settings.isActive()) {
            mAdsView.setVisibility(View.GONE);
        } else {
            mAdsView.loadAd(new AdRequest.Builder().build());
            mAdsView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs navigateBack and then still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
