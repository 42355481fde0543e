package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtator.env.EnvPaths;
import com.galtator.model.RomInfo;
import com.galtator.sdk.VmosManager;
import org.junit.Test;
import java.io.File;

/** An apk install through the ROM side, files in and out, info, and a second start on a running VM. */
public class VmApkFilesTest extends VmRuntimeTest {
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
}
