package com.galtator.sdk.gradleplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.sdk.HookType;
import com.galtator.sdk.VmosManager;
import com.galtator.server.DatabaseManager;
import com.galtator.server.VMOSServerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plugins through VmosManager on VM 1, whose ROM is a container ROM that supports root only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginJobsTest {
    private Application app;
    private File rootDir;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        PluginManager.instance = null;
        Robolectric.setupContentProvider(VMOSServerProvider.class, ProviderUriMatcher.getAuthority(app));
        VmosManager.initialize(app, new Logger.LoggerConfig(false), null);
        ContentValues vm = new ContentValues();
        vm.put("vm_id", 1);
        vm.put("uuid", "vm-1");
        vm.put("rom_info", "{\"solution\":\"container\",\"supportRoot\":true}");
        DatabaseManager.getInstance().getDatabase().delete("vm", null, null); // the manager outlives a test
        DatabaseManager.getInstance().getDatabase().insert("vm", null, vm);
        rootDir = EnvPaths.getRootDir(1);
        write(new File(rootDir, "system/bin/sh"), "vm shell");
    }

    @Test
    public void rootPluginInstallsWithProgressIsCheckedAndUninstallRestoresTheBackup() throws Exception {
        File plugin = new File(app.getCacheDir(), "root.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plugin))) {
            zip.putNextEntry(new ZipEntry("system/xbin/"));
            zip.putNextEntry(new ZipEntry("system/xbin/su"));
            zip.write("su".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("system/bin/sh"));
            zip.write("plugin shell".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        List<Integer> progress = new ArrayList<>();

        assertTrue(VmosManager.getInstance().installPlugin(1, HookType.ROOT, plugin, progress::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("su", read(new File(rootDir, "system/xbin/su")));
        assertEquals("plugin shell", read(new File(rootDir, "system/bin/sh")));

        assertTrue(VmosManager.getInstance().checkPlugin(1, HookType.ROOT));
        assertFalse(VmosManager.getInstance().installPlugin(1, HookType.ROOT, plugin, null)); // already installed

        assertTrue(PluginManager.getInstance().uninstall(1, HookType.ROOT, null));
        assertEquals("vm shell", read(new File(rootDir, "system/bin/sh")));
        assertFalse(new File(rootDir, "system/xbin").exists());
        assertFalse(VmosManager.getInstance().checkPlugin(1, HookType.ROOT));
    }

    @Test
    public void typeTheRomDoesNotSupportIsRefused() throws Exception {
        File plugin = new File(app.getCacheDir(), "xposed.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plugin))) {
            zip.putNextEntry(new ZipEntry("system/framework/XposedBridge.jar"));
            zip.closeEntry();
        }
        assertFalse(VmosManager.getInstance().installPlugin(1, HookType.XPOSED, plugin, null));
        assertFalse(new File(rootDir, "system/framework").exists());
    }

    @Test
    public void imageBackupIsRestoredUnderTheSameNameForEachType() throws Exception {
        PluginManager manager = PluginManager.getInstance();
        for (int type = 0; type < 4; type++) {
            File image = new File(app.getCacheDir(), "image" + type);
            write(image, "original");
            manager.backupImage(1, HookType.ROOT, image.getAbsolutePath(), type);
            write(image, "patched");
            manager.restoreImage(1, HookType.ROOT, image.getAbsolutePath(), type);
            assertEquals("original", read(image));
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
