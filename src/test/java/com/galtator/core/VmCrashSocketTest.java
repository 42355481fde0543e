package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import com.galtator.env.EnvPaths;
import java.util.Arrays;
import org.junit.Test;

/** The crash socket's report becomes event 1008; stopping the VM ends the socket's accept loop. */
public class VmCrashSocketTest extends VmRuntimeTest {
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
        // Stopping the VM closes the crash socket and ends its accept loop.
        waitFor("the crash socket's accept loop to end", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals(CrashSocketServer.class.getName() + "$1")));
    }
}
