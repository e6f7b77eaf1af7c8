/*
 * Settings screen with a back button, a switch that turns the in-app guides on or off, an upgrade
 * entry that starts the purchase of the "active_full_features" item, and a native ad slot.
 * onCreate finds and styles the views, then either hides the ad slot when AppPrefs reports the app
 * active or waits for the first layout pass before calling loadNativeAds. It then creates and
 * initialises the BillingHelper. That helper gets its callbacks through the two getters, purchase
 * results come back through onActivityResult, and both callbacks record their outcome only in
 * AppPrefs under the item's key.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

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

import java.util.List;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.helper.BillingHelper;
import slim.face.body.tune.helper.BillingListener;
import slim.face.body.tune.guide.GuideState;

public class SettingActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BillingListener {

    /**
     * Shared by the three text views and built once in onCreate.
     */
    private Typeface typeface;

    private LinearLayout backLayout = null;
    private LinearLayout upgradeLayout = null;

    private TextView titleText = null;
    private TextView helpText = null;
    private TextView upgradeText = null;

    private Switch helpSwitch;

    /**
     * Singleton preferences, read for isActive and written by both billing callbacks.
     */
    private AppPrefs appSettings;

    /**
     * In app billing
     */
    private BillingHelper purchaseHelper;

    /**
     * Returned by getInventoryListener. It acts only while getHelper() is non-null, result is null
     * or its c() is false, and inventory is non-null. It then asks inventory.a for the
     * "active_full_features" entry and, when one comes back, stores whatever hasSku reports for it
     * with the payload string. This callback can therefore also write false.
     */
    com.google.android.a.d.c purchaseListener =
            new com.google.android.a.d.c() {
                @Override
                public void a(e result, f inventory) {
                    if (purchaseHelper.getHelper() != null) {
                        // Is it a failure?
                        if (result != null && result.c()) {
                            return;
                        }

                        if (inventory == null) {
                            return;
                        }

                        g purchase = inventory.a("active_full_features");
                        if (purchase != null) {
                            boolean enabled = purchaseHelper.hasSku(
                                    purchase, "YOUR_DEVELOPER_PAYLOAD");
                            appSettings.setFlag("active_full_features", enabled);
                        }
                    }
                }
            };

    /**
     * Returned by getPurchaseListener. Unlike the other callback, it can only set the flag to
     * true: it writes true when result's c() is false and the entry's b() equals
     * "active_full_features", and leaves the flag untouched otherwise.
     */
    com.google.android.a.d.a inventoryListener =
            new com.google.android.a.d.a() {
                @Override
                public void a(e result, g purchase) {
                    if (purchaseHelper.getHelper() != null) {
                        if (result.c()) {
                            return;
                        } else if (purchase != null && purchase.b().equals("active_full_features")) {
                            appSettings.setFlag("active_full_features", true);
                        }
                    }
                }
            };


    /**
     * Ads
     */
    private int adWidth;
    /**
     * Together with adWidth, holds the size of nativeAdsLayout as read in its first layout pass,
     * just before loadNativeAds runs.
     */
    private int adHeight;

    /**
     * Receives the inflated ad view, while nativeAdsLayout is the outer area that is hidden
     * entirely for active users.
     */
    private FrameLayout customAdsLayout;
    private RelativeLayout nativeAdsLayout;

    /**
     * Requests one native ad that may arrive as either an app-install or a content ad. Whichever
     * arrives is inflated from its own layout and filled in. It is then added to customAdsLayout
     * after removeAllViews, so each load leaves exactly one ad view there. A failed load changes
     * nothing, and the container keeps what the layout defined.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder
                (this, "ca-app-pub-0000000000000000/0000000000");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(appInstallAd, adView);
                customAdsLayout.removeAllViews();
                customAdsLayout.addView(adView);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                NativeContentAdView adView = (NativeContentAdView)
                        getLayoutInflater().inflate(R.layout.ad_content, null);
                populateContentAd(contentAd, adView);
                customAdsLayout.removeAllViews();
                customAdsLayout.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored.
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Binding the ad and registering each asset view lets the ads SDK attribute clicks and
        // impressions to those views. The casts below assume each id exists in ad_app_install with
        // the matching widget type.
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown. With no images, the image view keeps whatever the layout
        // gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Missing optional assets use INVISIBLE rather than GONE, so their space is kept and the
        // remaining views do not shift.
        if (nativeAppInstallAd.getPrice() == null) {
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

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        Bundle bundle = nativeAppInstallAd.getExtras();

        // This view is only ever made visible here; when the key is absent, its visibility stays
        // as the layout set it.
        if (bundle.containsKey("DegreeOfAwesomeness")) {
            TextView awesomenessView = (TextView) adView.findViewById(R.id.appinstall_degreeofawesomeness);
            awesomenessView.setVisibility(View.VISIBLE);
            awesomenessView.setText(bundle.getString("DegreeOfAwesomeness"));
        }
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Follows the app-install pattern, with a logo and advertiser in place of icon, price,
        // rating and store.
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

        // Some aren't guaranteed, however, and should be checked.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A null logo hides its view but keeps its space, as with the optional app-install assets.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // These assets aren't guaranteed to be in every NativeContentAd, so it's important to
        // check before trying to display them.
        Bundle bundle = nativeContentAd.getExtras();

        if (bundle.containsKey("DegreeOfAwesomeness")) {
            TextView awesomenessView = (TextView) adView.findViewById(R.id.appinstall_degreeofawesomeness);
            awesomenessView.setVisibility(View.VISIBLE);
            awesomenessView.setText(bundle.getString("DegreeOfAwesomeness"));
        }
    }

    @Override
    public com.google.android.a.d.c getInventoryListener() {
        return purchaseListener;
    }

    @Override
    public com.google.android.a.d.a getPurchaseListener() {
        return inventoryListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is first offered to the helper's a(...). The superclass handles it only when
        // the helper exists and a(...) returns false, so with no helper the result goes nowhere.
        if (purchaseHelper.getHelper() != null && !purchaseHelper.getHelper().a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes the guide state at once through the application context: switching on
        // calls resetGuides, and switching off marks the guides as shown.
        if (isChecked) {
            GuideState.resetGuides(App.getContext());
        } else {
            GuideState.setGuidesShown(App.getContext(), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_upgrade:
                // Starts the purchase flow for the same item key that both callbacks check; its
                // result returns through onActivityResult.
                purchaseHelper.launchPurchase(
                        "active_full_features", "YOUR_DEVELOPER_PAYLOAD");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        appSettings = AppPrefs.getInstance();

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);

        upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade);
        upgradeLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_Title);
        helpText = (TextView) findViewById(R.id.tv_help);
        upgradeText = (TextView) findViewById(R.id.tv_upgrade);

        typeface = Typeface.createFromAsset(getAssets(), "font/FunctionPro-Medium.otf");

        titleText.setTypeface(typeface);
        helpText.setTypeface(typeface);
        upgradeText.setTypeface(typeface);

        // setTextSize with a bare number uses scaled pixels, so 14 follows the user's font-size
        // setting.
        titleText.setTextSize(14);
        helpText.setTextSize(14);
        upgradeText.setTextSize(14);

        helpSwitch = (Switch) findViewById(R.id.sw_help);
        // The listener is attached after inflation and no checked state is set here, so it fires
        // only on later changes.
        helpSwitch.setOnCheckedChangeListener(this);

        customAdsLayout = (FrameLayout) findViewById(R.id.fl_custom_ads);
        nativeAdsLayout = (RelativeLayout) findViewById(R.id.rl_native_ads);

        if (!appSettings.isActive()) {
            ViewTreeObserver adsLayoutVto = nativeAdsLayout.getViewTreeObserver();
            adsLayoutVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the size is read and an ad
                    // requested exactly once, after layout has given the area real dimensions.
                    // Reading them directly in onCreate would give 0.
                    nativeAdsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    adWidth = nativeAdsLayout.getWidth();
                    adHeight = nativeAdsLayout.getHeight();

                    loadNativeAds();
                }
            });
        } else {
            nativeAdsLayout.setVisibility(View.GONE);
        }

        // Billing setup starts last. Until getHelper() returns non-null, both callbacks do nothing
        // and onActivityResult passes nothing on.
        purchaseHelper = new BillingHelper(this, "tag_edit_act");
        purchaseHelper.initHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
