package com.galtator.sdk.gradleplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.env.EnvFiles;
import com.galtator.logger.Logger;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.sdk.HookType;
import com.galtator.sdk.VmosManager;
import com.galtator.server.DatabaseManager;
import com.galtator.server.VMOSServerProvider;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plugins on a kernel-solution ROM: the plugin goes into system.img through VMKrnFilesystem (the
 * engine's native library; here its stand-in, which keeps system.img as a tar archive).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KernelPluginTest {

    @Test
    public void googleServiceGoesIntoSystemImageAndUninstallRestoresIt() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        PluginManager.instance = null;
        Robolectric.setupContentProvider(VMOSServerProvider.class, ProviderUriMatcher.getAuthority(app));
        VmosManager.initialize(app, new Logger.LoggerConfig(false), null);
        ContentValues vm = new ContentValues();
        vm.put("vm_id", 1);
        vm.put("uuid", "vm-1");
        vm.put("rom_info", "{\"solution\":\"kernel\",\"supportGooglePlay\":true}");
        DatabaseManager.getInstance().getDatabase().delete("vm", null, null); // the manager outlives a test
        DatabaseManager.getInstance().getDatabase().insert("vm", null, vm);

        File image = EnvFiles.getSystemImage(1);
        image.getParentFile().mkdirs();
        Map<String, String> rom = new HashMap<>();
        rom.put("system/build.prop", "ro.build.version.sdk=28");
        rom.put("system/app/Browser.apk", "browser");
        writeImage(image, rom);
        File plugin = new File(app.getCacheDir(), "gms.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plugin))) {
            zip.putNextEntry(new ZipEntry("system/priv-app/"));
            zip.putNextEntry(new ZipEntry("system/priv-app/GmsCore.apk"));
            zip.write("gms".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("system/app/Browser.apk"));
            zip.write("gms browser".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        assertTrue(VmosManager.getInstance().installPlugin(1, HookType.GOOGLE_SERVICE, plugin, null));
        Map<String, String> installed = readImage(image);
        assertEquals("gms", installed.get("system/priv-app/GmsCore.apk"));
        assertEquals("gms browser", installed.get("system/app/Browser.apk"));
        assertTrue(installed.get("system/build.prop").contains("ro.setupwizard.mode=DISABLED"));
        assertTrue(VmosManager.getInstance().checkPlugin(1, HookType.GOOGLE_SERVICE));

        assertTrue(PluginManager.getInstance().uninstall(1, HookType.GOOGLE_SERVICE, null));
        Map<String, String> restored = readImage(image);
        assertEquals("browser", restored.get("system/app/Browser.apk"));
        assertFalse(restored.containsKey("system/priv-app/GmsCore.apk"));
        assertFalse(restored.containsKey("system/priv-app/"));
        assertFalse(VmosManager.getInstance().checkPlugin(1, HookType.GOOGLE_SERVICE));
    }

    private static void writeImage(File image, Map<String, String> files) throws Exception {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(image))) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                byte[] data = file.getValue().getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry(file.getKey());
                entry.setSize(data.length);
                tar.putArchiveEntry(entry);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
    }

    /** Regular files by name, directories by name with a trailing "/". */
    private static Map<String, String> readImage(File image) throws Exception {
        Map<String, String> files = new HashMap<>();
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new FileInputStream(image))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                files.put(entry.getName(), entry.isDirectory() ? "" : new String(readAll(tar), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        return in.readAllBytes();
    }
}
