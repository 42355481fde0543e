package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galtator.env.EnvPaths;
import org.junit.Test;
import org.robolectric.Robolectric;
import java.io.File;

/** VmClient's display, input, system and file calls. */
public class VmDisplayPathsTest extends VmRuntimeTest {
    /** The engine's screen and keys, the guest's display, processors, memory and volume; paths on the VM's disk; a guest content query. */
    @Test
    public void displayKeysSystemAndPaths() throws Exception {
        installRom();
        assertTrue(start().isSucceed());
        int[] screen = client.getScreenSize();
        client.setDisplayMode(screen[0] / 2, 0);
        assertEquals(screen[0] / 2, client.getScreenSize()[0]);
        int[] display = client.getDisplayInfo();
        assertTrue(display[0] > 0);
        assertEquals(display[1], client.getDisplaySize(0)[1]);
        File shots = new File(EnvPaths.getRootDir(1), "sdcard/Pictures/Screenshots");
        client.sendKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_SYSRQ));
        waitFor("screenshot in the guest", () -> shots.list() != null && shots.list().length > 0);
        assertEquals(display[0], client.captureScreenLegacy().getWidth());

        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 2048L << 20;
        shadowOf(com.galtator.sdk.AppContext2.getContext().getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(Runtime.getRuntime().availableProcessors(), client.getCpuCount());
        assertEquals(2048, client.getRamSize());
        android.media.AudioManager audio = com.galtator.sdk.AppContext2.getContext().getSystemService(android.media.AudioManager.class);
        client.setVolume(0, 0.5f);
        waitFor("guest volume", () -> audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) == Math.round(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) * 0.5f));

        File shared = new File(app.getFilesDir(), "shared");
        shared.mkdirs();
        java.nio.file.Files.write(new File(shared, "a.txt").toPath(), "host".getBytes());
        client.mountPath(shared.getAbsolutePath());
        assertEquals("host", readVm(shared + "/a.txt"));
        client.setPathMappings(new String[]{"/sdcard/mapped"}, new String[]{shared.getAbsolutePath()});
        client.addPathMappings(new String[]{"/sdcard/added"}, new String[]{shared.getAbsolutePath()});
        assertEquals("host", readVm("/sdcard/mapped/a.txt"));
        assertEquals("host", readVm("/sdcard/added/a.txt"));
        // A new set replaces the earlier mappings.
        client.setPathMappings(new String[]{"/sdcard/only"}, new String[]{shared.getAbsolutePath()});
        assertFalse(new File(EnvPaths.getRealPathInVm(1, "/sdcard/mapped")).exists());
        assertEquals("host", readVm("/sdcard/only/a.txt"));
        // The link goes, what it leads to stays.
        client.deleteFile("/sdcard/only");
        assertFalse(new File(EnvPaths.getRealPathInVm(1, "/sdcard/only")).exists());
        assertTrue(new File(shared, "a.txt").exists());

        Robolectric.setupContentProvider(GuestRows.class, "com.example.guest.rows");
        assertEquals("[{\"name\":\"guest-row\"}]", client.queryContentProvider(android.net.Uri.parse("content://com.example.guest.rows/rows"), null, null, null, null));
        assertEquals(null, client.queryContentProvider(android.net.Uri.parse("content://com.example.absent/rows"), null, null, null, null));
        stop(client);
    }
}
