package com.galtator.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.rom.ShadowGuestKernel;
import com.galtator.sdk.AppContext2;
import com.galtator.standin.GuestBoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The project's code against the native engine stand-in (stubs/native, built into target/native,
 * which the host points nativeLibraryDir at): a real symlink, the VM process spawned where the
 * engine boots the guest, the guest's handshake over loopback TCP, and the kill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowGuestKernel.class})
public class NativeStandInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void vmProcessBootsTheGuestAndDiesOnKill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        AppContext2.init(app);
        assertTrue(new File(app.getApplicationInfo().nativeLibraryDir, "libkrnloader.so").exists());

        File target = tmp.newFile("rom.img");
        File link = new File(tmp.getRoot(), "rom.lnk");
        assertEquals(0, NativeUtil.symlink(target.getAbsolutePath(), link.getAbsolutePath()));
        assertEquals(target.toPath(), Files.readSymbolicLink(link.toPath()));

        ExEngineService engine = Robolectric.buildService(ExEngineService.class).create().get();
        long deadline = System.currentTimeMillis() + 5000;
        while (engine.dataProcessor.getPort() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        LinkedBlockingQueue<EngineData> events = new LinkedBlockingQueue<>();
        engine.engineBinder.registerCallback(1, new EngineDataCallback.Stub() {
            @Override
            public void onData(EngineData engineData) {
                events.add(engineData);
            }

            @Override
            public void onBatch(int a, int b, int c, List list) {
            }
        });
        ShadowGuestKernel.enginePort = engine.dataProcessor.getPort();
        ShadowSystemProperties.override("ro.kernel", "1");

        int pid = NativeUtil.forkAndExecvePolicy(false, 1, "tangbox", false);
        assertTrue(pid > 0);
        assertEquals(1, NativeUtil.isProcessAlive(pid));
        // the guest's handshake (type 9) reaches the engine's listeners
        boolean handshake = false;
        deadline = System.currentTimeMillis() + 8000;
        while (!handshake && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            EngineData e = events.poll(50, TimeUnit.MILLISECONDS);
            handshake = e != null && e.type == 9;
        }
        assertTrue(handshake);

        NativeUtil.killPid(pid);
        assertEquals(0, NativeUtil.isProcessAlive(pid));
        assertNull(GuestBoot.guestOf(pid));
    }
}
