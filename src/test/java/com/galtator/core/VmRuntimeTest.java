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
 * J6/J16/J17/J23: from the app's start, VM 1 through the app's VmClient, the engine service's binder
 * and VmService on the native engine stand-in (stubs/native): the ROM archive from the app's assets,
 * the start up to the guest's boot-finished handshake, an apk install that travels to the ROM side,
 * files in and out, the crash socket, the VM tab, and the stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGuestKernel.class, ShadowLocalSockets.Server.class, ShadowLocalSockets.Socket.class})
public class VmRuntimeTest {
    private Application app;
    private VmClient client;
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bundle> lastEvent = new ConcurrentHashMap<>();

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

    private <T extends android.app.Service> T bindable(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private File asset(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    private static VmConfig config() {
        VMOSPropertyInfo property = new VMOSPropertyInfo();
        property.enableCatchAppCrash = true;
        return new VmConfig.Builder()
                .setEnvInfo(VMOSEnvInfo.generateEnvInfoByDefaultStatic(AndroidVersion.ANDROID_9_0, true))
                .setPropertyInfo(property)
                .setStartTimeout(20000L)
                .build();
    }

    /** As the VM tab starts it: off the main thread, whose looper delivers the service connections. */
    private Result start() throws Exception {
        java.util.concurrent.FutureTask<Result> start = new java.util.concurrent.FutureTask<>(() -> client.startVmResult(config()));
        new Thread(start).start();
        waitFor("start", start::isDone);
        return start.get();
    }

    /** What stopVm runs on its executor, waited for to its end so that nothing of it outlives the test. */
    private void stop(VmClient vm) throws Exception {
        java.util.concurrent.FutureTask<Void> release = new java.util.concurrent.FutureTask<>(vm::releaseVm, null);
        new Thread(release).start();
        waitFor("released", release::isDone);
        waitFor("stopped", () -> VmosManager.getInstance().getVmStatus(1) == 8);
    }

    /** The ROM's files from the assets' archive, and its info row as a saved install leaves it. */
    private void installRom() throws Exception {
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

    @Test
    public void installStartAndStopVm1() throws Exception {
        installRom();
        // An archive no newer than the installed ROM is refused as a downgrade.
        Result upgrade = client.runCommandResult(asset("rootfs.7z").getAbsolutePath(), 0, null);
        assertFalse(upgrade.isSucceed());
        assertTrue(upgrade.getMessage(), upgrade.getMessage().contains("1 <= 1"));
        Result start = start();
        assertTrue(String.valueOf(start.getMessage()), start.isSucceed());
        waitFor("boot finished", () -> events.contains(1001));
        assertTrue(client.isEngineRunning());
        assertEquals(4, client.getVmStatus());

        stop(client);
    }

    @Test
    public void apkFilesInfoAndSecondStartOnARunningVm() throws Exception {
        installRom();
        assertTrue(start().isSucceed());
        int pid = client.getVmPid();

        // The install request travels to the ROM side, whose pm answers; the status comes back.
        assertTrue(client.installApkResult(asset("launcher.apk").getAbsolutePath(), false, null).isSucceed());
        File broken = new File(app.getFilesDir(), "broken.apk");
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        assertFalse(client.installApkResult(broken.getAbsolutePath(), false, null).isSucceed());

        // A file in, and back out.
        File in = new File(app.getFilesDir(), "in.txt");
        java.nio.file.Files.write(in.toPath(), "to the vm".getBytes());
        assertTrue(client.copyFile(in.getAbsolutePath(), "/sdcard/in.txt"));
        assertTrue(new File(EnvPaths.getRealPathInVm(1, "/sdcard/in.txt")).exists());
        File out = new File(app.getFilesDir(), "out.txt");
        assertTrue(client.transferFile("/sdcard/in.txt", out.getAbsolutePath()));
        assertEquals("to the vm", new String(java.nio.file.Files.readAllBytes(out.toPath())));

        // Info and state from the server.
        assertEquals(RomInfo.VMOSSolutionTag.CONTAINER, VmosManager.getInstance().getVmInfo(1).getRomInfo().getVMOSSolutionTag());
        waitFor("running state", () -> VmosManager.getInstance().getVmStatus(1) == 4);

        // Started again while running: the running VM stays as it is.
        assertTrue(start().isSucceed());
        assertEquals(pid, client.getVmPid());
        stop(client);
    }

    @Test
    public void crashReportOnTheCrashSocketBecomesEvent1008() throws Exception {
        installRom();
        assertTrue(start().isSucceed());
        // The guest's crash reporter connects to the VM's crash socket and writes one report.
        LocalSocket guest = new LocalSocket();
        guest.connect(new LocalSocketAddress("vmos" + EnvPaths.getInstanceTag(1) + ":" + CrashSocketServer.SOCKET_NAME));
        guest.getOutputStream().write("VMOS_APP_CRASH##com.example.app##java.lang.IllegalStateException: boom".getBytes());
        waitFor("crash event", () -> lastEvent.containsKey(1008));
        Bundle crash = lastEvent.get(1008);
        assertEquals("app", crash.getString("crash_type"));
        assertEquals("com.example.app", crash.getString("process_name"));
        assertEquals("java.lang.IllegalStateException: boom", crash.getString("stack_trace"));
        guest.close();
        stop(client);
    }

    /** J6: the VM tab of the app's main screen starts the installed VM: progress text, then the surface. */
    @Test
    public void vmTabStartsTheInstalledVmThenShowsItsSurface() throws Exception {
        installRom();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_vm);
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentVmBinding tab = ((VmFragment) ((SimpleFragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getBinding();
        TextView progress = tab.loadingView.findViewById(R.id.vm_loading_text);
        waitFor("starting", () -> app.getString(R.string.vm_starting).contentEquals(progress.getText()));
        waitFor("surface", () -> tab.surfaceView.getVisibility() == View.VISIBLE);
        waitFor("power on", tab.ivTogglePower::isChecked);
        assertEquals(4, VmosManager.getInstance().getVmStatus(1));
        // The tab's own client (the start released the one made in setUp).
        stop(VmosManager.getInstance().getClient(1));
    }
}
