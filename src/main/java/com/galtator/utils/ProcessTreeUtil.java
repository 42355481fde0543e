package com.galtator.utils;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the process tree from /proc. Only the processes this app may see are listed.
 */
public class ProcessTreeUtil {

    public static class ProcessInfo2 {
        public int pid;
        public String name;

        public ProcessInfo2(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }

        @Override
        public String toString() {
            return pid + " " + name;
        }
    }

    /**
     * The direct children of ppid. For pid 1 these are the orphans that init adopted.
     */
    public static List<ProcessInfo2> getChildProcesses(int ppid) {
        List<ProcessInfo2> result = new ArrayList<>();
        for (int pid : listPids()) {
            if (getParentPid(pid) == ppid) {
                String name = getProcessName(pid);
                if (name == null || name.isEmpty()) {
                    name = readStatusField(pid, "Name");
                }
                result.add(new ProcessInfo2(pid, name));
            }
        }
        return result;
    }

    /**
     * The direct children of ppid that run under the app's own uid, leaving out this process:
     * the ones Process.killProcess can end.
     */
    public static List<Integer> getProcessIds(Context context, int ppid) {
        int uid = context.getApplicationInfo().uid;
        int myPid = Process.myPid();
        List<Integer> result = new ArrayList<>();
        for (int pid : listPids()) {
            if (pid != myPid && getParentPid(pid) == ppid && getUid(pid) == uid) {
                result.add(pid);
            }
        }
        return result;
    }

    /**
     * The command line's first argument from /proc/pid/cmdline, or null when it cannot be read.
     */
    public static String getProcessName(int pid) {
        try (InputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buffer = new byte[512];
            int len = in.read(buffer);
            if (len <= 0) {
                return null;
            }
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The value of a "Key:\tvalue" line in /proc/pid/status, trimmed, or null when the line or
     * the file is missing. "Cpus_allowed_list" gives for example "0-7".
     */
    public static String readStatusField(int pid, String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            String prefix = field + ":";
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length()).trim();
                }
            }
        } catch (IOException e) {
            // the process ended or is hidden
        }
        return null;
    }

    private static List<Integer> listPids() {
        List<Integer> pids = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    pids.add(Integer.parseInt(file.getName()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return pids;
    }

    private static int getParentPid(int pid) {
        return parseFirstInt(readStatusField(pid, "PPid"));
    }

    // The real uid, the first of the four values on the "Uid:" line.
    private static int getUid(int pid) {
        return parseFirstInt(readStatusField(pid, "Uid"));
    }

    private static int parseFirstInt(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(value.split("\\s+")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
