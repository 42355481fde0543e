/*
 * Simpler receiver that mirrors host battery broadcasts into the same per-environment power_supply
 * text files, writing only capacity and status for the battery plus the usb and dc online flags.
 * Each battery-changed intent triggers a full write with no throttling and no locking, and each
 * file write reports its own failure by printing it.
 */
package com.galtator.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.galtator.env.EnvPaths;

import java.io.File;
import java.io.PrintWriter;

public class HostBatteryMonitorOld extends BroadcastReceiver {

    public static Object LOCK = new Object();
    public String batteryPath;
    public String usbPath;
    public String dcPath;
    public int envIndex;

    public HostBatteryMonitorOld(int envIndex) {
        this.envIndex = envIndex;
        // Folder paths are derived once from the environment's data directory and reused for every
        // broadcast.
        String basePath = EnvPaths.getDataDir(envIndex).getAbsolutePath();
        batteryPath = new File(basePath, "vmhal/power_supply/battery").getAbsolutePath();
        usbPath = new File(basePath, "vmhal/power_supply/usb").getAbsolutePath();
        dcPath = new File(basePath, "vmhal/power_supply/dc").getAbsolutePath();
    }

    /**
     * Known charging, discharging, not-charging and full statuses become text; everything else
     * gives "Unknown".
     */
    public final String getStatusText(int status) {
        String value = "Unknown";
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                value = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                value = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                value = "Not charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                value = "Full";
                break;
        }
        return value;
    }


    /**
     * Keeps going after a failed write so the other files are still updated.
     */
    public final void writeFileQuietly(String base, String path, String content) {
        try {
            writeFile(base, path, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeFile(String base, String path, String content) throws Exception {
        // Joins base and path as plain strings, which gives the same location as the two-argument
        // form because every path passed here begins with a slash.
        File file = new File(base + path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        PrintWriter writer = new PrintWriter(file);
        writer.print(content);
        writer.close();
    }

    public final String getHealth() {
        return "Good";
    }

    /**
     * AC sets dc and marks usb offline, USB sets usb and marks dc offline; any other value marks both offline.
     */
    public final void updatePowerSource(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC: {
                if (!TextUtils.isEmpty(dcPath)) {
                    writeFileQuietly(dcPath, "/online", "1\n");
                    writeFileQuietly(dcPath, "/type", "Mains\n");
                }
                if (!TextUtils.isEmpty(usbPath)) {
                    writeFileQuietly(usbPath, "/online", "0\n");
                }
                break;
            }
            case BatteryManager.BATTERY_PLUGGED_USB: {
                if (!TextUtils.isEmpty(usbPath)) {
                    writeFileQuietly(usbPath, "/online", "1\n");
                    writeFileQuietly(usbPath, "/type", "USB\n");
                }
                if (!TextUtils.isEmpty(dcPath)) {
                    writeFileQuietly(dcPath, "/online", "0\n");
                }
                break;
            }
            default: {
                // Both paths must be non-empty for either offline flag to be written in this case.
                if (!TextUtils.isEmpty(dcPath) && !TextUtils.isEmpty(usbPath)) {
                    writeFileQuietly(usbPath, "/online", "0\n");
                    writeFileQuietly(dcPath, "/online", "0\n");
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Level is floored at 20, so 5 becomes 20 and a missing extra also gives 20.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 20);
            level = Math.max(level, 20);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (!TextUtils.isEmpty(batteryPath)) {
                String capacity = level + "\n";
                writeFileQuietly(batteryPath, "/capacity", capacity);
                writeFileQuietly(batteryPath, "/status", getStatusText(status) + "\n");
            }
            // Runs on every battery broadcast, since this receiver has no rate limit.
            updatePowerSource(plugged);
        }
    }

}
