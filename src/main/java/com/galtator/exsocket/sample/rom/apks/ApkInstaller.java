package com.galtator.exsocket.sample.rom.apks;

import android.content.Context;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.sample.rom.RomHelper;
import com.galtator.exsocket.sample.rom.ZipUtils;
import com.galtator.exsocket.sample.rom.apks.shell.ShellCommand;
import com.galtator.exsocket.sample.rom.apks.shell.ShellResult;
import com.galtator.exsocket.utils.Logger;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Install queue of .apk and .apks (zip of split APKs) files, run one at a time through the guest's
 * pm ("pm install -r -d" / "pm install-multiple -r -d"). Each step is reported to the registered
 * listeners with the install status codes of query 7 (see EngineData.toStatusText).
 */
public class ApkInstaller {
    public static final int STATUS_START = -1000;
    public static final int STATUS_QUEUED = 10;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_VERSION_DOWNGRADE = -25;
    public static final int STATUS_QUEUE_FAILED = 11;
    public static final int STATUS_FILE_NOT_FOUND = 12;
    public static final int STATUS_UNSUPPORTED_FORMAT = 13;
    public static final int STATUS_FAILED = 14;

    public interface Listener {
        void onNotifyStatus(String pkg, int status);
    }

    private static ApkInstaller instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> pendingCount = new HashMap<>();
    private ExecutorService executor;
    private Context context;

    public static synchronized ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    public synchronized void register(Context context, Listener listener) {
        this.context = context;
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        listeners.add(listener);
    }

    public void unregister(Context context, Listener listener) {
        listeners.remove(listener);
    }

    private void notifyStatus(String path, int status) {
        for (Listener listener : listeners) {
            listener.onNotifyStatus(path, status);
        }
    }

    /**
     * Queues path for install; the queued (or queue failed) status is reported at once.
     */
    public void install(final String path) {
        if (executor == null) {
            notifyStatus(path, STATUS_QUEUE_FAILED);
            return;
        }
        try {
            addPending(path);
            notifyStatus(path, STATUS_QUEUED);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    notifyStatus(path, STATUS_START);
                    int status = installNow(path);
                    removePending(path);
                    notifyStatus(path, status);
                }
            });
        } catch (RejectedExecutionException e) {
            removePending(path);
            notifyStatus(path, STATUS_QUEUE_FAILED);
        }
    }

    private void addPending(String path) {
        synchronized (pendingCount) {
            Integer n = pendingCount.get(path);
            pendingCount.put(path, n == null ? 1 : n + 1);
            pending.add(path);
        }
    }

    private void removePending(String path) {
        synchronized (pendingCount) {
            Integer n = pendingCount.get(path);
            if (n == null || n <= 1) {
                pendingCount.remove(path);
                pending.remove(path);
            } else {
                pendingCount.put(path, n - 1);
            }
        }
    }

    /** The files queued or installing, as a JSON array. */
    public String getPendingList() {
        return new JSONArray(pending).toString();
    }

    public final int installNow(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return STATUS_FILE_NOT_FOUND;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".apk")) {
            return parseInstallResult(RomHelper.execShell(new ShellCommand("pm install -r -d " + quote(path))));
        }
        if (!name.endsWith(".apks")) {
            return STATUS_UNSUPPORTED_FORMAT;
        }
        File dir = new File(context != null ? context.getCacheDir() : file.getParentFile(), "apks_" + System.nanoTime());
        try {
            ZipUtils.unzip(file, dir, new ZipUtils.EntryFilter() {
                @Override
                public boolean accept(String entryName) {
                    return entryName.toLowerCase().endsWith(".apk");
                }
            });
            List<String> splits = new ArrayList<>();
            collectApks(dir, splits);
            if (splits.isEmpty()) {
                return STATUS_UNSUPPORTED_FORMAT;
            }
            StringBuilder cmd = new StringBuilder("pm install-multiple -r -d");
            for (String split : splits) {
                cmd.append(' ').append(quote(split));
            }
            return parseInstallResult(RomHelper.execShell(new ShellCommand(cmd.toString())));
        } catch (Exception e) {
            if (ExConfig.DEBUG) Logger.debug("exvmosR", "apks install " + e);
            return STATUS_FAILED;
        } finally {
            deleteTree(dir);
        }
    }

    /**
     * pm prints "Success", or "Failure [INSTALL_FAILED_...]"; a downgrade refusal has its own
     * status, any other output is a failure.
     */
    public static int parseInstallResult(ShellResult result) {
        String out = (result.output + "\n" + result.error);
        if (result.exitCode == 0 && result.output.contains("Success")) {
            return STATUS_SUCCESS;
        }
        if (out.contains("INSTALL_FAILED_VERSION_DOWNGRADE")) {
            return STATUS_VERSION_DOWNGRADE;
        }
        return STATUS_FAILED;
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private static void collectApks(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectApks(f, out);
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static void deleteTree(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
