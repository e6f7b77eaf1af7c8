/*
 * Tests the help and purchase controls on the settings, home and filter screens. The help switch
 * turns both Stretch guides' shown flags off and on together. The upgrade and purchase buttons
 * leave the app without full features. A second of main-looper idling follows the clicks, so
 * posted work runs before the checks.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.google.gson.Gson;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import slim.face.body.tune.activity.FilterActivity;
import slim.face.body.tune.activity.MainActivity;
import slim.face.body.tune.activity.SettingActivity;
import slim.face.body.tune.guide.GuideState;
import slim.face.body.tune.model.FilterCategories;
import slim.face.body.tune.model.FilterCategory;
import slim.face.body.tune.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void helpSwitchUpgradeAndBack() {
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Starts with the guides marked shown, so the first click must clear them.
        GuideState.setGuidesShown(app, true);
        View help = settings.findViewById(R.id.sw_help);
        help.performClick();
        assertFalse(GuideState.isStretchHShown(app) || GuideState.isStretchVShown(app));
        help.performClick();
        // The second click sets both flags again.
        assertTrue(GuideState.isStretchHShown(app) && GuideState.isStretchVShown(app));

        settings.findViewById(R.id.ll_upgrade).performClick();
        idle();
        // The full-features flag stays false after the upgrade click.
        assertFalse(AppPrefs.getInstance().getFlag("active_full_features"));
        settings.findViewById(R.id.ll_back).performClick();
        // Back closes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeAndFilterPremiumButtonsEndUnpaid() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.imgv_premium).performClick();
        home.findViewById(R.id.tv_premium).performClick();
        idle();
        assertFalse(AppPrefs.getInstance().isActive());

        File photo = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.png"), 40, 40);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new android.content.Intent().setData(Uri.fromFile(photo))).setup().get();
        idle();
        // Loads the category list from res/raw/data and takes the fifth entry (index 4) and its
        // first filter.
        FilterCategory locked = new Gson().fromJson(new InputStreamReader(filter.getResources()
                .openRawResource(R.raw.data)), FilterCategories.class).getCategories().get(4);
        filter.applyFilter(locked.getFilters().get(0), locked);
        // Applying that filter shows the purchase overlay.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.rl_purchase).getVisibility());
        filter.findViewById(R.id.btn_purchase).performClick();
        idle();
        // Pressing purchase hides the overlay without activating the app.
        assertEquals(View.GONE, filter.findViewById(R.id.rl_purchase).getVisibility());
        assertFalse(AppPrefs.getInstance().isActive());
    }
}
