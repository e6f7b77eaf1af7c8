/*
 * Checks the gallery screen. It lists the photos saved under Body Tune on external storage in a
 * three-column grid, opens a tapped photo on the share screen, and in edit mode deletes the
 * selected photo. The main looper is idled for a second after the screen loads and after the
 * delete, so posted work finishes before the checks.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import slim.face.body.tune.activity.GalleryActivity;
import slim.face.body.tune.activity.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Test
    public void listsOpensAndDeletesPhotos() throws Exception {
        // Marks external storage as mounted before the photos are written and the gallery reads
        // them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Body Tune");
        File[] photos = {TestPhotos.write(new File(dir, "a.png"), 40, 40), TestPhotos.write(new File(dir, "b.png"), 40, 40)};
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.rcv_gallery);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three columns; two photos give two tiles.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.tv_delete).getVisibility());

        grid.getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        // Parent "1" marks the gallery as the caller; the share screen tests show that this value
        // makes cancel finish the screen instead of going home.
        assertEquals("1", open.getStringExtra("parent_activity"));
        File tapped = new File(open.getStringExtra("share_path"));
        // Either file may be second in the grid, so the test only requires that the tapped file is
        // one of them.
        assertTrue(tapped.equals(photos[0]) || tapped.equals(photos[1]));

        gallery.findViewById(R.id.imgv_edit).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_delete).getVisibility());
        // In edit mode, the tap selects this tile for deleting.
        grid.getChildAt(1).performClick();
        gallery.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tapped.exists());
        // Exactly one of the two files remains.
        assertTrue(photos[0].exists() != photos[1].exists());
        assertEquals(1, grid.getChildCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.tv_delete).getVisibility());
        // Nothing was started after the first tap, so the edit-mode tap only selected the tile.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
