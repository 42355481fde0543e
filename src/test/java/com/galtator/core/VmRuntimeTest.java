package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtator.env.EnvPaths;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.rom.ShadowGuestKernel;
import com.galtator.model.AndroidVersion;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VmConfig;
import com.galtator.openapp.R;
import com.galtator.openapp.databinding.FragmentVmBinding;
import com.galtator.openapp.ui.activities.MainActivity;
import com.galtator.openapp.ui.fragments.VmFragment;
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galtator.sdk.VmClient;
import com.galtator.sdk.VmosManager;
import com.galtator.server.DatabaseManager;
import com.galtator.utils.JsonOps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the runtime tests share: from the app's start, VM 1 through the app's VmClient, the engine
 * service's binder and VmService on the native engine stand-in (stubs/native), with the ROM archive
 * from the app's assets. Each test class starts VM 1 once: surefire gives each class a JVM of its own,
 * and a second boot in one JVM can miss the guest's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGuestKernel.class, ShadowLocalSockets.Server.class, ShadowLocalSockets.Socket.class, VmRuntimeTest.ShadowProcessMemory.class})
public abstract class VmRuntimeTest {
    protected Application app;
    protected VmClient client;
    protected final List<Integer> events = new CopyOnWriteArrayList<>();
    protected final Map<Integer, Bundle> lastEvent = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // The app as the manifest starts it (MainApplication: the SDK, the server provider).
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // A new app process: the engine side reconnects to this test's provider.
        EngineEventBridge.engineProxy = null;
        VmosManager.getInstance().addCallback((vmId, type, code, data) -> {
            lastEvent.put(type, data);
            events.add(type);
        });

        // Bound services are created as the system creates them: the exchange service, and the
        // engine service of VM 1 that VmClient binds.
        ExEngineService exchange = bindable(ExEngineService.class, new Intent(app, ExEngineService.class));
        bindable(VMOSEngineServiceFactory.VMOSEngineService1.class, new Intent(app, VMOSEngineServiceFactory.VMOSEngineService1.class).putExtra("vm_id", 1));
        waitFor("engine port", () -> exchange.dataProcessor.getPort() != 0);
        // The guest kernel publishes that port (kernel-mode RomClient).
        ShadowGuestKernel.enginePort = exchange.dataProcessor.getPort();
        ShadowSystemProperties.override("ro.kernel", "1");

        client = VmosManager.getInstance().getOrCreateClient(1);
        waitFor("engine connected", client::isEngineConnected);
    }

    protected <T extends android.app.Service> T bindable(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected File asset(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    protected static VmConfig config() {
        VMOSPropertyInfo property = new VMOSPropertyInfo();
        property.enableCatchAppCrash = true;
        return new VmConfig.Builder()
                .setEnvInfo(VMOSEnvInfo.generateEnvInfoByDefaultStatic(AndroidVersion.ANDROID_9_0, true))
                .setPropertyInfo(property)
                .setStartTimeout(20000L)
                .build();
    }

    /** As the VM tab starts it: off the main thread, whose looper delivers the service connections. */
    protected Result start() throws Exception {
        java.util.concurrent.FutureTask<Result> start = new java.util.concurrent.FutureTask<>(() -> client.startVmResult(config()));
        new Thread(start).start();
        waitFor("start", start::isDone);
        return start.get();
    }

    /** What stopVm runs on its executor, waited for to its end so that nothing of it outlives the test. */
    protected void stop(VmClient vm) throws Exception {
        java.util.concurrent.FutureTask<Void> release = new java.util.concurrent.FutureTask<>(vm::releaseVm, null);
        new Thread(release).start();
        waitFor("released", release::isDone);
        waitFor("stopped", () -> VmosManager.getInstance().getVmStatus(1) == 8);
    }

    /** The ROM's files from the assets' archive, and its info row as a saved install leaves it. */
    protected void installRom() throws Exception {
        Result install = client.installApkResult(asset("rootfs.7z").getAbsolutePath(), false, null);
        assertTrue(new File(EnvPaths.getRootfsDir(1), "system/build.prop").exists());
        // EnvProviderHelper.saveRomInfo's provider path and column are blanked in the source
        // (README): the install cannot record the ROM, so the row is written here.
        assertFalse(install.isSucceed());
        DatabaseManager.getInstance().updateVmStatus(1, 8);
        ContentValues values = new ContentValues();
        values.put("rom_info", JsonOps.toJson(RomInfo.getRomInfoFromGuestOsInfo(EnvPaths.getGuestOsInfo(1))));
        DatabaseManager.getInstance().getDatabase().update("vm", values, "vm_id = ?", new String[]{"1"});
    }

    /** The device's activity service answers each process's memory (64 KiB of PSS); Robolectric's has no answer. */
    @org.robolectric.annotation.Implements(android.app.ActivityManager.class)
    public static class ShadowProcessMemory extends org.robolectric.shadows.ShadowActivityManager {
        @org.robolectric.annotation.Implementation
        protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            android.os.Debug.MemoryInfo[] result = new android.os.Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new android.os.Debug.MemoryInfo();
                result[i].dalvikPss = 64;
            }
            return result;
        }
    }

    /** The guest's package as a device holds it: its apk under /data/app. */
    protected void guestPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
        info.requestedPermissions = new String[]{android.Manifest.permission.CAMERA};
        info.requestedPermissionsFlags = new int[]{0};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The process's state letter from /proc (T when stopped). */
    protected static String procState(int pid) {
        try {
            String stat = new String(java.nio.file.Files.readAllBytes(new File("/proc/" + pid + "/stat").toPath()));
            return stat.substring(stat.lastIndexOf(')') + 2, stat.lastIndexOf(')') + 3);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected String readVm(String pathInVm) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(EnvPaths.getRealPathInVm(1, pathInVm)).toPath())).trim();
    }

    /** A guest app's content provider, as the guest has it. */
    public static class GuestRows extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[]{"name"});
            rows.addRow(new Object[]{"guest-row"});
            return rows;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

}
