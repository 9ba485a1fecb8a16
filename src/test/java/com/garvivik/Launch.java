/*
 * Drives the app end to end under Robolectric. It sets up Xactivity, starts the MoveService the
 * activity asked for and finds the overlay window that service added. It then clicks the float
 * items named in the taps property and prints /sdcard/vqsLoc along with what ReadTxtFile parses
 * from it.
 */
package com.garvivik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: Robolectric hosts the app as a device would. Run as
 * mvn -q test -Dtest=Launch -Dtaps=1,1,3 (1 to 4 tap float_item1 to float_item4).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // The directory must exist before any tap writes the file; Files.readAllBytes throws if
        // the file was never written.
        new File("/sdcard").mkdirs();
        Xactivity activity = Robolectric.buildActivity(Xactivity.class).setup().get();
        MoveService service = Robolectric.buildService(MoveService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The overlay is taken to be the newest recorded window.
        View overlay = views.get(views.size() - 1);
        int[] items = {R.id.float_item1, R.id.float_item2, R.id.float_item3, R.id.float_item4};
        // An unset property gives an empty string, which splits into one empty entry that the
        // isEmpty check skips.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // Entries are 1-based, so taps=1,1,3 clicks float_item1 twice and then
                // float_item3; 0 or 5 throws ArrayIndexOutOfBoundsException, and a non-number
                // throws NumberFormatException.
                overlay.findViewById(items[Integer.parseInt(tap.trim()) - 1]).performClick();
            }
        }
        System.out.println(new String(Files.readAllBytes(new File("/sdcard/vqsLoc").toPath())));
        System.out.println("ReadTxtFile Latitude: " + service.ReadTxtFile("/sdcard/vqsLoc", "Latitude"));
        System.out.println("ReadTxtFile Longitude: " + service.ReadTxtFile("/sdcard/vqsLoc", "Longitude"));
    }
}
