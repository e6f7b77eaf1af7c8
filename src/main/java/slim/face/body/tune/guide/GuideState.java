/*
 * Keeps whether each stretch guide has been shown as two booleans in a private SharedPreferences
 * file. An unset key reads as false, so both guides count as unshown until a setter stores true.
 */
package slim.face.body.tune.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the Stretch H and Stretch V guides have been shown.
 */
public class GuideState {
    private static final String PREFS = "guide_state";
    private static final String KEY_STRETCH_H = "stretch_h_shown";
    private static final String KEY_STRETCH_V = "stretch_v_shown";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isStretchHShown(Context context) {
        return prefs(context).getBoolean(KEY_STRETCH_H, false);
    }

    public static void setStretchHShown(Context context, boolean shown) {
        // apply updates the in-memory value at once for the next read and writes to disk in the
        // background.
        prefs(context).edit().putBoolean(KEY_STRETCH_H, shown).apply();
    }

    public static boolean isStretchVShown(Context context) {
        return prefs(context).getBoolean(KEY_STRETCH_V, false);
    }

    public static void setStretchVShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_STRETCH_V, shown).apply();
    }

    /**
     * Both guides show again on the next opening of their tools.
     */
    public static void resetGuides(Context context) {
        setGuidesShown(context, false);
    }

    public static void setGuidesShown(Context context, boolean shown) {
        // Both keys go into one edit, so they are stored together in one commit.
        prefs(context).edit().putBoolean(KEY_STRETCH_H, shown).putBoolean(KEY_STRETCH_V, shown).apply();
    }
}
