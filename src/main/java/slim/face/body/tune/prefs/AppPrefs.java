package slim.face.body.tune.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import slim.face.body.tune.App;

/**
 * Boolean flags kept in the app's default SharedPreferences. The flag "active_full_features" is
 * the premium purchase: while it is set the app is active and free of ads.
 */
public class AppPrefs {
    private static AppPrefs instance;

    private AppPrefs() {
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    // Read each time, so the preferences always belong to the current App context.
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    public void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean isActive() {
        return getFlag("active_full_features");
    }

    public boolean isAdFree() {
        return getFlag("active_full_features");
    }
}
