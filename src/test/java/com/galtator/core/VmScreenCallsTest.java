package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.galtator.env.EnvPaths;
import com.galtator.openapp.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The engine calls that the app's screens make, on VM 1 started through the app's VmClient. */
public class VmScreenCallsTest extends VmRuntimeTest {
    /** Apk path, intent, power state and priority of the app's screens; the full-screen reveal's snapshot. */
    @Test
    public void screenCallsReachTheGuestAndEngine() throws Exception {
        installRom();
        assertTrue(start().isSucceed());
        guestPackage("com.example.guest");
        assertEquals(EnvPaths.getRealPathInVm(1, "/data/app/com.example.guest/base.apk"), client.getProperty("com.example.guest"));
        // A package the guest does not have has no path.
        assertEquals(null, client.getProperty("com.example.absent"));

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/"));
        client.sendIntent(view);
        waitFor("intent started in the guest", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());

        int pid = client.getVmPid();
        client.setPowerState(true);
        waitFor("hibernating", () -> "T".equals(procState(pid)));
        client.setPowerState(false);
        waitFor("awake", () -> !"T".equals(procState(pid)));
        client.setVmPriority(4);
        assertEquals(4, android.os.Process.getThreadPriority(pid));

        // The full-screen VM's reveal shows the guest's screenshot, of the guest's display size.
        com.galtator.openapp.ui.activities.VmRenderActivity full = Robolectric.buildActivity(com.galtator.openapp.ui.activities.VmRenderActivity.class).setup().get();
        android.widget.ImageView snapshot = full.findViewById(R.id.render_background);
        waitFor("snapshot", () -> snapshot.getDrawable() != null);
        android.graphics.Bitmap shot = ((android.graphics.drawable.BitmapDrawable) snapshot.getDrawable()).getBitmap();
        int[] display = client.getDisplayInfo();
        assertEquals(display[0], shot.getWidth());
        assertEquals(display[1], shot.getHeight());
        stop(client);
    }
}
