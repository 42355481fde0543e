package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import com.galtator.env.EnvPaths;
import org.junit.Test;
import java.io.File;
import java.util.List;
import java.util.Map;

/** VmClient's calls on the guest's apps, processes, properties and options, and the engine's switches. */
public class VmGuestCallsTest extends VmRuntimeTest {
    /** The guest's apps and processes as its services report them; properties set and read back, options, command environment, engine switches. */
    @Test
    public void guestAppsProcessesPropertiesAndSwitches() throws Exception {
        installRom();
        assertTrue(start().isSucceed());
        guestPackage("com.example.guest");
        // The guest's services are those of the context its ROM side runs in.
        android.app.ActivityManager activities = com.galtator.sdk.AppContext2.getContext().getSystemService(android.app.ActivityManager.class);
        shadowOf(activities).setProcesses(List.of(new android.app.ActivityManager.RunningAppProcessInfo("com.example.guest", 4242, new String[]{"com.example.guest"})));
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.guest", "com.example.guest.Main");
        shadowOf(activities).setTasks(List.of(task));

        assertEquals(List.of("com.example.guest"), client.getRunningPackages());
        assertEquals("com.example.guest.Main", client.getRunningTasks(0).get(0).topActivity.getClassName());
        assertEquals("com.example.guest", client.getRunningProcesses().get(0).getProcessName());
        assertEquals(Long.valueOf(64 * 1024), client.getProcessMemory(new int[]{4242}).get(4242));
        assertTrue(client.checkPackage("com.example.guest"));
        assertFalse(client.checkPackage("com.example.absent"));
        client.setPermissionGranted("com.example.guest", android.Manifest.permission.CAMERA, true);
        waitFor("permission granted", () -> app.getPackageManager().checkPermission(android.Manifest.permission.CAMERA, "com.example.guest") == android.content.pm.PackageManager.PERMISSION_GRANTED);
        // A permission the package does not request: the guest's system refuses it, and the guest still answers the next request.
        client.setPermissionGranted("com.example.guest", android.Manifest.permission.RECORD_AUDIO, true);
        java.util.concurrent.FutureTask<Boolean> answered = new java.util.concurrent.FutureTask<>(() -> client.checkPackage("com.example.guest"));
        new Thread(answered).start();
        assertTrue(answered.get(30, java.util.concurrent.TimeUnit.SECONDS));
        client.setBlockedApps(List.of("com.example.blocked"));
        assertTrue(readVm("/data/misc/pkgs/forb_ins.txt").contains("com.example.blocked"));
        client.mountSystemApp(asset("launcher.apk").getAbsolutePath());
        assertTrue(client.listPackages(false).contains(EnvPaths.getRealPathInVm(1, "/system/app/launcher/launcher.apk")));
        assertTrue(client.listAllPackages().contains(EnvPaths.getRealPathInVm(1, "/system/app/launcher/launcher.apk")));

        client.setVolatileProperty("vm.test.level", 7);
        assertEquals("7", client.queryProperty("vm.test.level"));
        assertEquals(null, client.queryProperty("vm.test.absent"));
        client.setOption("vm.test.option", "on", 1, 0);
        assertEquals("on", client.queryProperty("vm.test.option"));
        client.setSensorData(1.5, 2.5, 3.5);
        assertEquals("1.5,2.5,3.5", client.queryProperty("vm.sensor.orientation"));

        client.setEnvironment(Map.of("VM_TEST", "from-env"));
        File out = new File(app.getFilesDir(), "env.txt");
        assertTrue(client.runCommand("echo $VM_TEST > " + out, 0));
        assertEquals("from-env\n", new String(java.nio.file.Files.readAllBytes(out.toPath())));

        client.setAdbEnabled(true);
        assertEquals("5666", readVm("/data/property/persist.adb.tcp.port"));
        client.setFlagEnabled(true);
        assertEquals("1", readVm("/data/property/persist.root.enable"));
        client.setCapability(0, false);
        byte[] sound = {1, 2};
        com.galtator.core.utils.NativeAudioManagerUtil.AudioWriteData(sound, 0, 2);
        assertEquals(0, sound[0] | sound[1]);
        client.setSimulationCells(List.of(new com.galtator.model.SimulationCellInfo(460, 0, 4107, 8514, 380)));
        assertEquals("8514", com.galtator.core.utils.GsmManagerUtil.getInstance().Ref_GetCid(0, 0));
        assertFalse(client.isSandboxed());
        // The engine's prelinker binaries are not among this host's assets, so the engine reports not ready.
        assertFalse(client.engine.isAvailable());
        assertTrue(client.engine.getTimestamp() > 0);

        stop(client);
    }
}
