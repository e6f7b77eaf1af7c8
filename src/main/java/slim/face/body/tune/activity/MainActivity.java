/*
 * Home screen that sends the user to camera capture, image picking, the gallery screen, settings,
 * more apps or a premium purchase; it also shows native ads and receives billing callbacks. Images
 * reach the crop screen through onActivityResult. Request code 1 carries a picked image's Uri.
 * Code 2 means the camera wrote capturedFile, which is copied into tempPhotoFile in internal
 * storage before cropping. Billing runs through BillingHelper, and the inventory and purchase
 * listeners store the active_full_features flag through AppPrefs.setFlag. Camera and storage
 * permissions are requested at start; the splash hides when they are already held or once the
 * request returns.
 */
package slim.face.body.tune.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.a.e;
import com.google.android.a.f;
import com.google.android.a.g;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.crop.CropImage;
import slim.face.body.tune.crop.CropImageView.CropGuidelines;
import slim.face.body.tune.helper.BillingHelper;
import slim.face.body.tune.helper.BillingListener;
import slim.face.body.tune.helper.PermissionHelper;
import slim.face.body.tune.prefs.AppPrefs;

public class MainActivity extends Activity implements
        BillingListener {
    private int adWidth;
    private int adHeight;

    @BindView(R.id.rl_camera)
    RelativeLayout mRlCamera;
    @BindView(R.id.rl_album)
    RelativeLayout mRlAlbum;
    @BindView(R.id.rl_collage)
    RelativeLayout mRlCollage;
    @BindView(R.id.imgv_setting)
    ImageView mImgvSetting;
    @BindView(R.id.imgv_premium)
    ImageView mImgvPremium;
    @BindView(R.id.imgv_more)
    ImageView mImgvMore;
    @BindView(R.id.tv_camera)
    TextView mTvCamera;
    @BindView(R.id.tv_album)
    TextView mTvAlbum;
    @BindView(R.id.tv_collage)
    TextView mTvCollage;
    @BindView(R.id.tv_setting)
    TextView mTvSetting;
    @BindView(R.id.tv_premium)
    TextView mTvPremium;
    @BindView(R.id.tv_more)
    TextView mTvMore;
    @BindView(R.id.rl_ads)
    RelativeLayout mRlAds;
    @BindView(R.id.rl_splash)
    RelativeLayout mRlSplash;
    @BindView(R.id.fl_custom_ads)
    FrameLayout mFlCustomAds;
    private PermissionHelper permissionHelper;

    private Typeface typeface;

    private BillingHelper billingHelper;

    private AppPrefs premiumStore;

    /**
     * tempPhotoFile is temp_photo.jpg in the internal files dir, set in onCreate. capturedFile is
     * the camera output, set in takePhoto and read back for request code 2.
     */
    public File tempPhotoFile, capturedFile;

    /**
     * Requested together under request code 100 in onCreate, and checked as a whole in
     * onRequestPermissionsResult.
     */
    private String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    // Decrypts a Base64 DES string; returns the input unchanged on failure.
    public static String decryptDes(String encryptedPwd, String encryptionKey) {
        String decryptedValue = encryptedPwd;
        byte[] keyAsBytes;
        try {
            // DESKeySpec uses the first 8 bytes of this UTF-8 encoding and throws
            // InvalidKeyException when there are fewer than 8.
            keyAsBytes = encryptionKey.getBytes("UTF8");
            DESKeySpec myKeySpec = new DESKeySpec(keyAsBytes);
            SecretKeyFactory myKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = myKeyFactory.generateSecret(myKeySpec);
            byte[] encrypedPwdBytes = Base64.decode(encryptedPwd, Base64.DEFAULT);
            // "DES" alone leaves the mode and padding to the provider's default, so the encrypting
            // side must have used the same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));
            // Decoded with the platform default charset.
            decryptedValue = new String(decrypedValueBytes);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decryptedValue;
    }

    /**
     * Starts the crop library's screen for the image from this activity, with guidelines shown on
     * touch and a fixed aspect ratio.
     */
    private void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropGuidelines.ON_TOUCH)
                .setFixAspectRatio(true)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper's handler gets the result first, and super runs only when it does not
        // claim it. All image handling below also sits inside this non-null check, so nothing is
        // processed before the helper exists.
        if (billingHelper.getHelper() != null) {
            if (!billingHelper.getHelper().a(requestCode, resultCode, data)) {

                super.onActivityResult(requestCode, resultCode, data);
            }

            switch (requestCode) {
                // Comes from pickImage. Null data, such as when the picker is dismissed, is
                // ignored.
                case 1:
                    if (data != null) {
                        Uri imageUri = data.getData();
                        startCrop(imageUri);
                    }
                    break;
                case 2:
                    // Comes from takePhoto. The old temp copy is deleted and rescanned, the camera
                    // file is copied into tempPhotoFile and then deleted, and cropping starts from
                    // the internal copy. Any failure is logged and no crop starts.
                    if (resultCode == RESULT_OK) {
                        try {
                            if (tempPhotoFile.exists()) {
                                tempPhotoFile.delete();
                                scanFile(tempPhotoFile, App.getContext());
                            }

                            // try-with-resources closes both streams before capturedFile is
                            // deleted and the copy is cropped.
                            try (InputStream inputStream = new FileInputStream(capturedFile);
                                 FileOutputStream fileOutputStream =
                                         new FileOutputStream(tempPhotoFile)) {
                                copyStream(inputStream, fileOutputStream);
                            }
                            capturedFile.delete();
                            startCrop(Uri.fromFile(tempPhotoFile));

                        } catch (Exception e) {
                            Log.e("test", "Error while creating temp file", e);
                        }
                    }
                    break;
            }
        }
    }

    static {
        // Loads the openGL native library once, when the class is loaded. The native methods below
        // depend on it and fail with UnsatisfiedLinkError if it is absent.
        System.loadLibrary("openGL");
    }

    /**
     * Registers each child view with the ad view so the SDK knows each view's role, then fills the
     * headline, body, button, icon and first image. Price, store and rating are made invisible
     * when the ad leaves them null. An extra named DegreeOfAwesomeness, when present, is shown in
     * its own text view.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setNativeAd(nativeAppInstallAd);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());


        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is used; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE instead of GONE keeps the slot's space, so the layout does not shift
            // between ads.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        Bundle extras = nativeAppInstallAd.getExtras();
        if (extras.containsKey("DegreeOfAwesomeness")) {
            TextView tv = (TextView) adView.findViewById(R.id.appinstall_degreeofawesomeness);
            tv.setVisibility(View.VISIBLE);
            tv.setText(extras.getString("DegreeOfAwesomeness"));
        }
    }

    /**
     * Same steps as the app-install case, for content ads: views are registered, then the text
     * fields are filled. The logo is shown only when the ad provides one, and the first image only
     * when the list is not empty.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setNativeAd(nativeContentAd);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        Bundle extras = nativeContentAd.getExtras();
        if (extras.containsKey("DegreeOfAwesomeness")) {
            TextView tv = (TextView) adView.findViewById(R.id.appinstall_degreeofawesomeness);
            tv.setVisibility(View.VISIBLE);
            tv.setText(extras.getString("DegreeOfAwesomeness"));
        }
    }

    /**
     * Implemented in the library loaded by the static block above.
     */
    public static native String getMat1();

    public static native String getMatA();

    public static native String getMatH();

    public static native String getMatE();

    public static native String getMatL(
            String first, String second, String third,
            String fourth, String fifth, String sixth,
            String seventh, String eighth);

    public static native String getMatEN();

    public static native String getEFS();

    public static native String getMatM();

    public static native String getMatAI();

    public static native String getMatAB();

    public static native String getEVS();

    /**
     * Sends a media scan broadcast for the file's Uri so the media index picks up a new or deleted
     * file. This class and GalleryActivity call it after deleting files.
     */
    public static void scanFile(File path, Context context) {

        Intent mediaScannerIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(path);
        mediaScannerIntent.setData(contentUri);
        context.sendBroadcast(mediaScannerIntent);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes each time; a
     * last read of 300 bytes writes 300, not 1024. Neither stream is closed here, so the caller
     * owns them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Without camera permission it only shows the settings dialog. Otherwise it clears the old
     * temp copy and asks a camera app to write to capturedFile under request code 2.
     */
    private void takePhoto() {
        if (!permissionHelper.hasCameraPermission()) {
            showPermissionDialog();
        } else {
            if (tempPhotoFile.exists()) {
                tempPhotoFile.delete();
                scanFile(tempPhotoFile, App.getContext());
            }
            // The fixed name means each capture overwrites the previous one in the same folder.
            capturedFile = new File(getPhotoDir(), "captureImage" + ".png");

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri imageUri;

            // From API 24 a file Uri passed to another app throws FileUriExposedException, so a
            // FileProvider content Uri with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(getApplicationContext(),
                        "slim.face.body.tune.provider", capturedFile);
            } else {
                imageUri = Uri.fromFile(capturedFile);
            }

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // If no activity can handle the capture intent, the exception is dropped and nothing
            // happens.
            try {
                startActivityForResult(captureIntent, 2);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Needs storage permission. The picker returns the chosen image's Uri under request code 1.
     */
    private void pickImage() {
        if (!permissionHelper.hasStoragePermission()) {
            showPermissionDialog();
        } else {
            Intent imagePickerIntent = new Intent(Intent.ACTION_PICK);
            imagePickerIntent.setType("image/*");
            startActivityForResult(imagePickerIntent, 1);
        }
    }

    /**
     * Uses the same app-named external folder that GalleryActivity lists. It falls back to the
     * private cache dir when storage is not mounted or not granted. The folder is created if
     * absent.
     */
    private File getPhotoDir() {
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && permissionHelper.hasStoragePermission()) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    getResources().getString(R.string.app_name));
        } else {
            dir = getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Requests one native ad that may come back as either the app-install or the content format.
     * Whichever loads replaces anything already in fl_custom_ads. A failed load is ignored, so the
     * frame keeps its previous content.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(ad, adView);
                mFlCustomAds.removeAllViews();
                mFlCustomAds.addView(adView);

            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAd(ad, adView);
                mFlCustomAds.removeAllViews();
                mFlCustomAds.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * When AppPrefs is active the splash hides at once. Otherwise the timer finishes after 1000
     * ms; its 2000 ms interval is longer than that, and onTick is empty anyway, so only onFinish
     * matters.
     */
    public void hideSplash() {
        if (premiumStore.isActive()) {
            mRlSplash.setVisibility(View.GONE);
        } else {
            new CountDownTimer(1000, 2000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mRlSplash.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * Opens this app's system details page so permissions can be granted by hand. NEW_TASK lets
     * this work when the context is not an activity.
     */
    public void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openSettings() {
        Intent openSetting = new Intent(this, SettingActivity.class);
        startActivity(openSetting);
    }

    public void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the BillingListener the inventory callback defined below.
     */
    @Override
    public com.google.android.a.d.c getInventoryListener() {
        return inventoryListener;
    }

    /**
     * Returns early if the billing helper is gone or result.c() is true. Otherwise it looks up the
     * active_full_features entry in the inventory and, when it exists, stores the hasSku outcome
     * as that flag. A missing entry leaves the flag unchanged.
     */
    com.google.android.a.d.c inventoryListener = new com.google.android.a.d.c() {

        @Override
        public void a(e result, f inventory) {

            if (billingHelper.getHelper() == null) {

                return;
            }

            if (result != null && result.c()) {

                return;
            }

            if (inventory != null) {

                g activeFull = inventory
                        .a("active_full_features");
                if (activeFull != null) {
                    boolean premium = billingHelper.hasSku(
                            activeFull, "AJ8N9072NH18QX00VTWP");
                    premiumStore.setFlag(
                            "active_full_features", premium);
                }
            }
        }
    };
    @Override
    public com.google.android.a.d.a getPurchaseListener() {

        return purchaseListener;
    }

    /**
     * Returns early if the billing helper is gone or result.c() is true. Only a purchase whose b()
     * equals active_full_features sets the flag true; this callback never clears it.
     */
    com.google.android.a.d.a purchaseListener = new com.google.android.a.d.a() {

        @Override
        public void a(e result,
                      g purchase) {

            if (billingHelper.getHelper() == null) {

                return;
            }

            if (result.c()) {

                return;
            } else if (purchase != null
                    && purchase.b().equals("active_full_features")) {

                premiumStore.setFlag(
                        "active_full_features", true);
            }
        }
    };

    public void openMoreApps() {
        Intent intent = new Intent(this, MoreAppActivity.class);
        startActivity(intent);
    }

    /**
     * Cancel finishes the whole activity. App Setting opens the system settings page and leaves
     * this screen in place.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage("Go to App Setting to get permission for continuing");
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("App Setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(MainActivity.this);
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the typeface, ads and permission steps below touch them.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        premiumStore = AppPrefs.getInstance();

        typeface = Typeface.createFromAsset(getAssets(), "font/FunctionPro-Medium.otf");

        permissionHelper = new PermissionHelper(this);

        // Kept in internal storage, so it needs no storage permission.
        tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");

        mTvCamera.setTypeface(typeface);
        mTvAlbum.setTypeface(typeface);
        mTvCollage.setTypeface(typeface);
        mTvSetting.setTypeface(typeface);
        mTvMore.setTypeface(typeface);
        mTvPremium.setTypeface(typeface);

        // Missing any one of the three permissions triggers a request for all three; the splash
        // then stays until onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(requiredPermissions, 100);
            }
        } else {
            // Every permission is already held, so the splash can hide now.
            hideSplash();
        }

        // The ad request waits for the first layout pass so that rl_ads has a size. The listener
        // removes itself, so ads load once per onCreate.
        if (!premiumStore.isActive()) {

            mRlAds.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d("test Global layout", "test test");

                    mRlAds.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);

                    adWidth = mRlAds.getWidth();
                    adHeight = mRlAds.getHeight();

                    loadNativeAds();
                }
            });
        } else {
            mRlAds.setVisibility(View.GONE);
        }

        // Created last; onActivityResult and both billing listeners depend on it.
        billingHelper = new BillingHelper(this, "tag_edit_act");

        billingHelper.initHelper();
    }

    /**
     * Each menu entry's image and label lead to the same action. Both premium controls start the
     * purchase of active_full_features.
     */
    public void onMenuItem(View view) {
        switch (view.getId()) {
            case R.id.rl_camera:
                takePhoto();
                break;
            case R.id.rl_album:
                pickImage();
                break;
            case R.id.rl_collage:
                openGallery();
                break;
            case R.id.imgv_setting:
                openSettings();
                break;
            case R.id.tv_setting:
                openSettings();
                break;
            case R.id.imgv_premium:
                billingHelper.launchPurchase(
                        "active_full_features", "AJ8N9072NH18QX00VTWP");
                break;
            case R.id.tv_premium:
                billingHelper.launchPurchase(
                        "active_full_features", "AJ8N9072NH18QX00VTWP");
                break;
            case R.id.imgv_more:
                openMoreApps();
                break;
            case R.id.tv_more:
                openMoreApps();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Stays true only if every result is granted. For example, [GRANTED, DENIED, GRANTED]
            // stops at index 1 with false. An empty array, as when the request is cancelled, also
            // leaves it false.
            boolean permissionGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                    break;
                }
            }
            // The splash hides whether or not the permissions were granted; a denial only adds a
            // toast.
            hideSplash();
            if (!permissionGranted) {
                Toast.makeText(this, "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
