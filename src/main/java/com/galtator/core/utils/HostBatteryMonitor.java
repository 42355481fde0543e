/*
 * Broadcast receiver that mirrors the host's battery broadcasts into small text files under an
 * environment's data directory, with one value per file in battery, usb and dc folders. onReceive
 * handles only battery-changed intents, allows one write batch per 200 ms under a static lock,
 * writes the battery attributes, then lets updatePowerSource set the usb and dc online flags, and
 * finally stamps the time into an update file. Each file is written on its own and errors are
 * printed rather than thrown, so one failure does not stop the rest.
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

public class HostBatteryMonitor extends BroadcastReceiver {
    /**
     * Static, so every monitor instance serializes its whole write batch on this one lock, while
     * lastUpdateTime is kept per instance.
     */
    public static Object LOCK = new Object();
    /**
     * Starts at 0 so the first broadcast always passes the 200 ms check.
     */
    public long lastUpdateTime = 0;
    public String batteryPath;
    public String usbPath;
    public String dcPath;

    /**
     * The three folder paths are fixed here from envIndex and never change afterwards.
     */
    public HostBatteryMonitor(int envIndex) {
        String basePath = EnvPaths.getDataDir(envIndex).getAbsolutePath();
        batteryPath = new File(basePath, "vmhal/power_supply/battery").getAbsolutePath();
        usbPath = new File(basePath, "vmhal/power_supply/usb").getAbsolutePath();
        dcPath = new File(basePath, "vmhal/power_supply/dc").getAbsolutePath();
    }

    /**
     * Maps the four known BatteryManager statuses to text; any other value, including
     * BATTERY_STATUS_UNKNOWN, gives "Unknown".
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

    public final void writeFile(String base, String path, String content) throws Exception {
        // The child path begins with a slash, and on Unix File resolves it under base, so
        // "/capacity" lands inside base; the PrintWriter truncates any existing file before
        // writing.
        File file = new File(base, path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        PrintWriter writer = new PrintWriter(file);
        writer.print(content);
        writer.close();
    }

    /**
     * Prints and drops the exception so the caller can go on writing the remaining files.
     */
    public final void writeFileQuietly(String base, String path, String content) {
        try {
            writeFile(base, path, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getHealth() {
        return "Good";
    }

    /**
     * AC marks dc online and usb offline, USB marks usb online and dc offline. Any other value,
     * including the -1 default for a missing extra, marks both offline.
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
                // Unlike the two cases above, which check each path on its own, this case writes
                // only when both paths are non-empty.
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
            synchronized (LOCK) {
                // 限制写入频率，200ms 内只处理一次
                if (System.currentTimeMillis() - lastUpdateTime < 200) {
                    return;
                }
                // Level is floored at 20, for example 7 becomes 20 and 85 stays 85, and a missing
                // extra also gives 20.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 20);
                level = Math.max(level, 20);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 50);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // A missing technology extra is null and ends up written as the text "null".
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                if (!TextUtils.isEmpty(batteryPath)) {
                    String capacity = level + "\n";
                    writeFileQuietly(batteryPath, "/capacity", capacity);
                    // Temperature is written as a fixed value, not taken from the intent.
                    writeFileQuietly(batteryPath, "/temp", "385\n");
                    // The extra is in millivolts and is scaled by 1000, for example 4200 becomes
                    // 4200000.
                    writeFileQuietly(batteryPath, "/voltage_now", (voltage * 1000) + "\n");
                    writeFileQuietly(batteryPath, "/status", getStatusText(status) + "\n");
                    writeFileQuietly(batteryPath, "/health", getHealth() + "\n");
                    writeFileQuietly(batteryPath, "/present", "1\n");
                    writeFileQuietly(batteryPath, "/technology", technology + "\n");
                    writeFileQuietly(batteryPath, "/type", "Battery\n");
                }
                // Power-source flags are updated even when batteryPath is empty.
                updatePowerSource(plugged);
                // The time is taken after all writes, so the 200 ms window counts from the end of
                // the batch; the update file is written without the batteryPath check used above.
                lastUpdateTime = System.currentTimeMillis();
                writeFileQuietly(batteryPath, "/update", lastUpdateTime + "\n");
            }
        }
    }

}
