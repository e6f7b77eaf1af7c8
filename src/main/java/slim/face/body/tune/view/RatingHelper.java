/*
 * Shows a rating dialog that back presses and outside touches cannot cancel, so the user must pick
 * one of its actions. tvOK stores 0 under rating_pref. tvDontShow and any rating store 1 there and
 * also set disable in the package-named preferences. A rating of 4 or more opens the store
 * listing, and lower ones only show a thank-you toast. showAfterLaunches keeps a counter in the
 * package-named preferences and calls showDelayed once the counter reaches the given amount.
 */
package slim.face.body.tune.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import slim.face.body.tune.App;
import slim.face.body.tune.R;

/**
 * 程序评分
 * Rating preference content.
 */
public class RatingHelper{

    private Context context;
    /**
     * Created in buildDialog on the constructing thread, so the helper must be built on a thread
     * with a Looper, normally the UI thread.
     */
    private Handler handler;
    private Dialog ratingDialog;

    /**
     * @param context           上下文
     */
    public RatingHelper(Context context) {
        this.context = context;
        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout attributes are not applied and the dialog
        // window sizes it.
        View dialogView = inflater.inflate(R.layout.dialog_rating, null);
        ratingDialog = new Dialog(context);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(dialogView);

        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setCancelable(false);
        // A transparent window background, so only the inflated layout's own background shows.
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        handler = new Handler();

        //下次打开
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tvOK);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("rating_pref", 0);
                // commit writes synchronously, unlike the apply used for the package-named
                // preferences.
                edit.commit();
            }
        });

        //不再提示
        TextView tvDontShow = (TextView) dialogView.findViewById(R.id.tvDontShow);
        tvDontShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableRating();
                dismissDialog();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("rating_pref", 1);
                edit.commit();
            }
        });

        //打分,4分以上跳转到应用市场
        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Example: 4.0 or 4.5 stars open the store, while 3.5 shows a toast; either way
                // the dialog closes and rating is turned off.
                if (rating >= 4) {
                    openStore();
                } else {
                    Toast.makeText(context, "Thank you for your rating!", Toast.LENGTH_SHORT).show();
                }

                disableRating();
                dismissDialog();

                //标记为不可用
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("rating_pref", 1);
                edit.commit();
            }
        });
    }

    private void disableRating() {
        SharedPreferences mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("disable", true);
        editor.apply();
    }

    //应用市场打开
    private void openStore() {
        final String appName = context.getPackageName();
        try {
            // The market: scheme is tried first; if no app handles it, the same listing opens as a
            // web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * 400毫秒之后显示带有评论的对话框。
     */
    public void showDelayed() {
        // The dialog is shown 400 ms later on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ratingDialog.show();
            }
        }, 400);
    }

    /**
     * 在应用程序已推出一定数量的情况下显示带有评论的对话框。
     */
    public void showAfterLaunches(int ammount) {
        SharedPreferences mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Example: with ammount 3, the first two calls read 1 and 2 and show nothing. The third
        // reads 3 and shows the dialog, and so does each later call, since the count keeps rising
        // and this check reads no other flag.
        int count = mPrefs.getInt("count", 1);
        editor.putInt("count", count + 1);
        editor.apply();
        if (count >= ammount) {
            showDelayed();
        }
    }

    //取消该对话框
    public void dismissDialog() {
        if (ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }
}
