package com.galtator.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;

import com.galtator.exsocket.sample.rom.SampleRomService;
import com.galtator.exsocket.sample.rom.ScreenEventWatcher;
import com.galtator.sdk.AppContext2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN, part of the native engine stand-in (stubs/native/engine_standin.c), not project code.
 * Where the real engine boots the guest ROM, the stand-in's forkAndExecve* spawns a child process
 * standing for the VM and calls boot(pid, ...) here: the guest's ROM side (the project's own
 * SampleRomService, kernel-mode RomClient) is started in this process and connects back to the
 * engine's EngineServer over loopback TCP. killPid / killRom of that pid call halt(pid). The engine's
 * key events reach keyEvent(pid, keyCode): the guest's system takes a screenshot on SYSRQ; the
 * stand-in has no framebuffer, so the frame is one plain colour of the guest's display size.
 */
public final class GuestBoot {
    private static final Map<Integer, SampleRomService> GUESTS = new ConcurrentHashMap<>();
    private static final Map<Integer, HandlerThread> THREADS = new ConcurrentHashMap<>();
    private static final Map<Integer, File> ROOTS = new ConcurrentHashMap<>();

    private GuestBoot() {
    }

    /**
     * Called from the native stand-in once the VM's process is up, with the VM's root on the host.
     * The guest's ROM service runs on a main thread of its own, as in the guest.
     */
    public static void boot(int pid, String bootLine, String root) throws Exception {
        ROOTS.put(pid, new File(root));
        Context context = AppContext2.getContext();
        HandlerThread main = new HandlerThread("guest-main-" + pid);
        main.start();
        SampleRomService rom = new SampleRomService();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(rom, context);
        GUESTS.put(pid, rom);
        THREADS.put(pid, main);
        new Handler(main.getLooper()).runWithScissors(rom::onCreate, 0);
    }

    /**
     * A key the engine sends to the VM. On SYSRQ the guest saves a frame of its display size under
     * its Pictures/Screenshots and reports it to its screen watcher, as its media store would.
     */
    public static void keyEvent(int pid, int keyCode) throws Exception {
        SampleRomService rom = GUESTS.get(pid);
        if (rom == null || keyCode != KeyEvent.KEYCODE_SYSRQ) {
            return;
        }
        int[] size = rom.displayMonitor.getDisplayInfo();
        String path = "/sdcard/Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png";
        File file = new File(ROOTS.get(pid), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", file);
        rom.onEvent(ScreenEventWatcher.SCREEN_CAPTURE_EVENT, path);
    }

    /** Called from the native stand-in when the VM's process is killed. */
    public static void halt(int pid) {
        SampleRomService rom = GUESTS.remove(pid);
        HandlerThread main = THREADS.remove(pid);
        if (rom != null && main != null) {
            new Handler(main.getLooper()).runWithScissors(rom::onDestroy, 0);
            main.quitSafely();
        }
    }

    /** The guest started for the VM process pid, or null. */
    public static SampleRomService guestOf(int pid) {
        return GUESTS.get(pid);
    }
}
