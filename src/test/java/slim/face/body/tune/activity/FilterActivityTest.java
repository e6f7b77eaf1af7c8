/*
 * Robolectric tests of the filter screen that receives a saved photo. They cover thumbnails,
 * applying a filter to the preview, categories locked until the app is rated or full features are
 * switched on, saving and handing off to ShareActivity, and closing on unreadable input. start()
 * writes a 400 x 484 quarters PNG to external storage, opens the activity on its file Uri, and
 * waits for the first thumbnail. tile, thumb and category read RecyclerView items, and category
 * scrolls its item into view first. The PlatformGetBitmap shadow makes the preview decode real
 * pixels, so colour asserts can check the filtered photo.
 */
package slim.face.body.tune.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.TestPhotos;
import slim.face.body.tune.prefs.AppPrefs;
import slim.face.body.tune.view.CView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterActivityTest.PlatformGetBitmap.class)
public class FilterActivityTest {
    // Robolectric's MediaStore shadow hands back a blank 100x100 bitmap; this one decodes the Uri
    // as the platform does. The photo is twice the 200x242 preview, so the preview scale is exact.
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformGetBitmap {
        /**
         * Replaces MediaStore.Images.Media.getBitmap for this class's tests and decodes the Uri
         * through ImageDecoder from the resolver.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            // A software allocator makes getPixel work on the result, since hardware bitmaps
            // cannot be read pixel by pixel.
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, uri),
                    (decoder, info, source) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
        }
    }

    static final int W = 400, H = 484;
    File photo;
    FilterActivity act;

    FilterActivity start() throws Exception {
        // External storage must report mounted before the photo is written there and before the
        // save under test runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = TestPhotos.write(new File(Environment.getExternalStorageDirectory(), "Body Tune/Body Tune_1.png"), W, H);
        Intent intent = new Intent(App.getContext(), FilterActivity.class).setData(Uri.fromFile(photo));
        act = Robolectric.buildActivity(FilterActivity.class, intent).setup().visible().get();
        // Waits until the first filter tile is bound and holds a bitmap thumbnail.
        waitFor(() -> tile(0) != null && thumb(0) != null);
        return act;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks at most 100 times, each with 100 ms of looper time and 50 ms of real sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    View tile(int i) {
        RecyclerView rv = act.findViewById(R.id.rcv_filter);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        // Returns null while the item is not yet laid out.
        return h == null ? null : h.itemView.findViewById(R.id.imgv_background);
    }

    Bitmap thumb(int i) {
        Object d = ((ImageView) tile(i)).getDrawable();
        // Returns null until a BitmapDrawable thumbnail is set, which covers the case of no
        // drawable yet.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    View category(int i) {
        RecyclerView rv = act.findViewById(R.id.rcv_filter_category);
        // Scrolls and then idles so the holder exists. Without that,
        // findViewHolderForAdapterPosition can return null and the call throws.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    Bitmap shownPhoto() {
        CView cview = act.findViewById(R.id.cview);
        // Draws CView into a fresh bitmap of its own size, so asserts see what the view renders
        // rather than a stored bitmap.
        Bitmap shown = Bitmap.createBitmap(cview.getWidth(), cview.getHeight(), Bitmap.Config.ARGB_8888);
        cview.draw(new Canvas(shown));
        return shown;
    }

    boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    // Asserts the colour at (fx, fy) of the bitmap is rgb, each channel within 3.
    static void assertPixel(Bitmap b, float fx, float fy, int... rgb) {
        // fx and fy are fractions of the size. For example, .25 of a width of 400 reads column
        // 100.
        int c = b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
        int[] got = {Color.red(c), Color.green(c), Color.blue(c)};
        for (int k = 0; k < 3; k++) {
            assertEquals("channel " + k + " of " + Integer.toHexString(c), rgb[k], got[k], 3);
        }
    }

    // The photo's quarters red, green, blue, yellow through the Gray filter.
    static void assertGray(Bitmap b) {
        // Each point is the centre of one quarter, so a single sample per quarter suffices.
        assertPixel(b, .25f, .25f, 76, 76, 76);
        assertPixel(b, .75f, .25f, 150, 150, 150);
        assertPixel(b, .25f, .75f, 29, 29, 29);
        assertPixel(b, .75f, .75f, 226, 226, 226);
    }

    @Test
    public void filtersApplyAndDoneSavesThenShares() throws Exception {
        start();
        RecyclerView categories = act.findViewById(R.id.rcv_filter_category);
        // Six categories, with the first one marked as current.
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals("Basic", ((TextView) category(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, category(0).findViewById(R.id.imgv_center_mark).getVisibility());
        assertEquals(View.GONE, category(1).findViewById(R.id.imgv_center_mark).getVisibility());
        assertFalse(dialogShowing());

        // Thumbnails: Vintage, Gray, Sepia, Invert of the photo.
        assertPixel(thumb(0), .25f, .25f, 250, 15, 10);
        assertGray(thumb(1));
        assertPixel(thumb(2), .75f, .75f, 255, 255, 206);
        assertPixel(thumb(3), .25f, .25f, 0, 255, 255);
        assertPixel(thumb(3), .75f, .75f, 0, 0, 255);

        // Tapping a tile shows a dialog that stays up until the looper runs the apply.
        tile(1).performClick();
        assertTrue(dialogShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogShowing());
        assertGray(shownPhoto());

        act.findViewById(R.id.imgv_done).performClick();
        // Done saves in the background, so the test waits for the next activity to start.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets a parent marker of "0" and the saved file's path.
        assertEquals("0", share.getStringExtra("parent_activity"));
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(photo.getParentFile(), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The saved file is full size, not the preview size, and carries the filter.
        assertEquals(W, out.getWidth());
        assertEquals(H, out.getHeight());
        assertGray(out);
        // The photo passed in is deleted once the filtered copy is saved beside it.
        assertFalse(photo.exists());
    }

    boolean locked(int i) {
        // A category counts as locked when its lock label is visible.
        return category(i).findViewById(R.id.tv_lock).getVisibility() == View.VISIBLE;
    }

    // Opens category i, waits for its thumbnails and taps the given filter.
    void tapFilterOf(int i, int filter) throws Exception {
        category(i).performClick();
        // A new category reloads its thumbnails behind a dialog, so the tap waits for both to
        // finish.
        waitFor(() -> !dialogShowing() && tile(filter) != null && thumb(filter) != null);
        tile(filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locksOpenByRatingThenPremium() throws Exception {
        start();
        View purchase = act.findViewById(R.id.rl_purchase);
        View rate = act.findViewById(R.id.rl_rate);
        assertFalse(locked(0) || locked(1));
        // Categories 0 and 1 start open, and 2 and 3 start locked.
        assertTrue(locked(2) && locked(3));

        // Tapping a filter in a locked category shows the panel with both purchase and rate
        // options.
        tapFilterOf(2, 0);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(View.VISIBLE, rate.getVisibility());
        // Rating opens a view intent to the app's own listing, stores rating_pref 1, hides the
        // panel and unlocks categories 2 and 3.
        act.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=slim.face.body.tune"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("rating_pref", 0));
        assertEquals(View.GONE, purchase.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locked(2) || locked(3));

        // Now unlocked, filter 0 of category 2 applies without the panel. It turns the blue
        // quarter into 0, 0, 204.
        tile(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, purchase.getVisibility());
        assertPixel(shownPhoto(), .25f, .75f, 0, 0, 204);

        // Categories 4 and 5 stay locked after rating, and the panel now offers only purchase.
        tapFilterOf(4, 1);
        assertTrue(locked(4) && locked(5));
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(View.GONE, rate.getVisibility());
        // The purchase button hides the panel, but the full-features flag stays false, so the next
        // locked tap shows the panel again.
        act.findViewById(R.id.btn_purchase).performClick();
        assertEquals(View.GONE, purchase.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.getInstance().getFlag("active_full_features"));
        tile(1).performClick();
        assertEquals(View.VISIBLE, purchase.getVisibility());
        act.findViewById(R.id.imgv_close_purchase).performClick();
        assertEquals(View.GONE, purchase.getVisibility());

        // With the flag set, categories 4 and 5 open and their filter applies without the panel.
        AppPrefs.getInstance().setFlag("active_full_features", true);
        tapFilterOf(4, 1);
        assertEquals(View.GONE, purchase.getVisibility());
        assertFalse(locked(4) || locked(5));
        assertPixel(shownPhoto(), .25f, .25f, 0, 0, 255);
    }

    @Test
    public void unreadablePhotoClosesAndAFailedSaveSharesNothing() throws Exception {
        File text = new File(App.getContext().getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not a photo".getBytes());
        // A null Uri and a text file both make the activity finish during setup.
        for (Uri data : new Uri[]{null, Uri.fromFile(text)}) {
            Intent intent = new Intent(App.getContext(), FilterActivity.class).setData(data);
            assertTrue(Robolectric.buildActivity(FilterActivity.class, intent).setup().get().isFinishing());
        }

        start();
        // the app's folder on storage cannot take the file
        File folder = photo.getParentFile();
        for (File f : folder.listFiles()) f.delete();
        // Replaces the folder with a plain file of the same name, so the save cannot write there.
        assertTrue(folder.delete() && folder.createNewFile());
        act.findViewById(R.id.imgv_done).performClick();
        waitFor(() -> !dialogShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failed save starts nothing and the activity stays open.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());
    }
}
