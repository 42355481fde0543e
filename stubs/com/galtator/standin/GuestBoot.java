package com.galtator.standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.HandlerThread;

import com.galtator.exsocket.sample.rom.SampleRomService;
import com.galtator.sdk.AppContext2;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, part of the native engine stand-in (stubs/native/engine_standin.c), not project code.
 * Where the real engine boots the guest ROM, the stand-in's forkAndExecve* spawns a child process
 * standing for the VM and calls boot(pid, ...) here: the guest's ROM side (the project's own
 * SampleRomService, kernel-mode RomClient) is started in this process and connects back to the
 * engine's EngineServer over loopback TCP. killPid / killRom of that pid call halt(pid).
 */
public final class GuestBoot {
    private static final Map<Integer, SampleRomService> GUESTS = new ConcurrentHashMap<>();
    private static final Map<Integer, HandlerThread> THREADS = new ConcurrentHashMap<>();

    private GuestBoot() {
    }

    /**
     * Called from the native stand-in once the VM's process is up. The guest's ROM service runs on
     * a main thread of its own, as in the guest.
     */
    public static void boot(int pid, String bootLine) throws Exception {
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
