package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtator.model.Result;
import com.galtator.sdk.VmosManager;
import org.junit.Test;

/** VM 1 installed from the assets' archive, started up to the guest's boot-finished handshake, stopped. */
public class VmStartStopTest extends VmRuntimeTest {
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
        // The engine's process id leads back to VM 1's client.
        assertSame(client, VmosManager.getInstance().getClientByPid(client.getVmPid()));

        stop(client);
    }
}
