/*
 * Checks the launcher and its floating overlay service under Robolectric. Each test gets a freshly
 * set-up Xactivity and starts MoveService from the intent that activity queued, running create
 * then startCommand. The helpers read the views recorded by the shadow window manager and treat
 * the last one as the overlay, so they are meaningful only after the service has started. The
 * tests cover the overlay's size, placement and children, its removal on destroy, how taps change
 * the coordinates written to /sdcard/vqsLoc, and how ReadTxtFile falls back to the in-memory
 * fields.
 */
package com.garvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MoveServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test method, so each test gets its own activity;
     * getNextStartedService takes the queued intent, so startService works once per test.
     */
    private final Xactivity activity = Robolectric.buildActivity(Xactivity.class).setup().get();

    private MoveService startService() {
        return Robolectric.buildService(MoveService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private View overlay() {
        return windows().get(windows().size() - 1);
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(new File("/sdcard/vqsLoc").toPath()));
    }

    @Test
    public void launcherShowsLayoutAndStartsService() {
        assertEquals(FrameLayout.class, shadowOf(activity).getContentView().getClass());
        assertEquals(MoveService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startCommandAddsOneSquareOverlay() {
        int before = windows().size();
        MoveService service = startService();
        // A second start command must not add another window, which the next assertion checks
        // against before plus one.
        service.onStartCommand(null, 0, 2);
        assertEquals(before + 1, windows().size());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The cast binds before the division: a 480x800 screen gives a diagonal of about 932.95,
        // truncated to 932, then 932/16 = 58, so each side is expected to be 174.
        int unit = (int) Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / 16;
        LayoutParams params = (LayoutParams) overlay().getLayoutParams();
        assertEquals(3 * unit, params.width);
        assertEquals(3 * unit, params.height);
        assertEquals(0, params.x);
        assertEquals(300, params.y);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        // Only the not-focusable bit is checked, so other flags may also be set.
        assertEquals(LayoutParams.FLAG_NOT_FOCUSABLE, params.flags & LayoutParams.FLAG_NOT_FOCUSABLE);
        int[] ids = {R.id.iv_float, R.id.float_item1, R.id.float_item2, R.id.float_item3, R.id.float_item4};
        assertEquals(ids.length, ((ViewGroup) overlay()).getChildCount());
        for (int id : ids) {
            assertNotNull(overlay().findViewById(id));
        }
        // Destroying the service must remove its overlay, bringing the window count back to the
        // starting value.
        service.onDestroy();
        assertEquals(before, windows().size());
    }

    @Test
    public void tapsNudgeAndRewriteFile() throws Exception {
        new File("/sdcard").mkdirs();
        MoveService service = startService();
        // Expected values start from whatever the service holds after starting, so the test does
        // not depend on its initial coordinates.
        double lat = service.Latitude, lon = service.Longitude;
        int[] ids = {R.id.float_item1, R.id.float_item2, R.id.float_item3, R.id.float_item4};
        // Row k is the change expected from item k+1: item1 adds 0.0003 to latitude and item2
        // subtracts it, while item3 and item4 do the same to longitude.
        double[][] moves = {{0.0003, 0}, {-0.0003, 0}, {0, 0.0003}, {0, -0.0003}};
        for (int k = 0; k < ids.length; k++) {
            overlay().findViewById(ids[k]).performClick();
            lat += moves[k][0];
            lon += moves[k][1];
            // The file must match exactly: the key, then the number as Java prints a double, with
            // CRLF between the two lines and no trailing newline.
            assertEquals("Latitude" + lat + "\r\nLongitude" + lon, saved());
        }
        // Tapping the main icon must leave both the file and the fields unchanged.
        overlay().findViewById(R.id.iv_float).performClick();
        assertEquals("Latitude" + lat + "\r\nLongitude" + lon, saved());
        assertEquals(lat, service.Latitude, 0);
        assertEquals(lon, service.Longitude, 0);
    }

    @Test
    public void readTxtFileReadsWhatTapsWrote() {
        new File("/sdcard").mkdirs();
        MoveService service = startService();
        // The written pair includes a negative and a fractional value, which ReadTxtFile must
        // parse back exactly.
        service.FileIO(12.5, -7.25);
        assertEquals(12.5, service.ReadTxtFile("/sdcard/vqsLoc", "Latitude"), 0);
        assertEquals(-7.25, service.ReadTxtFile("/sdcard/vqsLoc", "Longitude"), 0);
    }

    @Test
    public void readTxtFileFallsBackToMemory() throws Exception {
        MoveService service = startService();
        File noKey = tmp.newFile();
        Files.write(noKey.toPath(), "Altitude5".getBytes());
        // The three bad inputs are a missing path, a directory and a file without the key; each
        // must return the service's current field value instead of failing.
        for (File file : new File[] {new File(tmp.getRoot(), "missing"), tmp.getRoot(), noKey}) {
            assertEquals(service.Latitude, service.ReadTxtFile(file.getPath(), "Latitude"), 0);
            assertEquals(service.Longitude, service.ReadTxtFile(file.getPath(), "Longitude"), 0);
        }
    }
}
