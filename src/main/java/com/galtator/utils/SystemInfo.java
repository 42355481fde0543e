/*
 * Static probes of the device: system properties and a boot image file for platform hints, StatFs
 * on the data partition for storage, and /proc/meminfo for memory. Nothing is cached, and the
 * memory readers return 0 when the file cannot be opened or read.
 */
package com.galtator.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.galtator.core.utils.GeneralUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
    public static final String CLASS_NAME = "com.galtator.utils.c";
    public static final String MEM_TOTAL_KEY = "MemTotal";
    public static final String MEM_FREE_KEY = "MemFree";
    public static final String MEMINFO_PATH = "/proc/meminfo";

    public static boolean isRedfinger() {
        String mf = GeneralUtil.getSystemProperty("ro.product.manufacturer", "");
        if (mf.equals("redfinger")) {
            return true;
        }
        return false;
    }

    public static boolean hasEnoughStorage() {
        // 2048 * 1024 * 1024l is 2 GiB in bytes; the trailing l makes the last multiplication
        // long, because 2147483648 would overflow int.
        return hasStorageAtLeast(2048 * 1024 * 1024l);
    }

    public static boolean hasStorageAtLeast(long size) {
        // The test is strictly greater, so having exactly size free bytes returns false.
        return getAvailableStorage() > size;
    }

    public static boolean isNativeBridge() {
        final String nb = GeneralUtil.getSystemProperty("ro.dalvik.vm.native.bridge", "0");
        if (!TextUtils.isEmpty(nb)) {
            if (nb.startsWith("libnb")) {
                return true;
            }
        }

        return hasX86Boot();
    }

    public static long getAvailableStorage() {
        File pathFile = Environment.getDataDirectory();
        StatFs statfs = new StatFs(pathFile.getAbsolutePath());
        // 获取可用的块数量
        long nAvailableBlock = statfs.getAvailableBlocksLong();
        // 获取每个块大小
        long nBlockSize = statfs.getBlockSizeLong();
        // Free bytes are block size times available blocks; for example, 4096 × 500000 =
        // 2048000000, just under the 2 GiB threshold above.
        return nBlockSize * nAvailableBlock;
    }

    public static String getStorageSizeText(Context ctx) {
        File root = Environment.getDataDirectory();
        StatFs sfs = new StatFs(root.getPath());
        long blockSize = sfs.getBlockSize();
        long blockCount = sfs.getBlockCount();
        sfs.getAvailableBlocks();
        // Reports the total capacity of the data partition (all blocks, not only free ones),
        // formatted for the context's locale.
        return Formatter.formatFileSize(ctx, blockSize * blockCount);
    }


    public static int readMemInfoMb(Context cxt, String keyword) {
        try {
            FileReader localFileReader = new FileReader(MEMINFO_PATH);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 4096);
            String str;
            do {
                str = localBufferedReader.readLine();
            } while (null != str && !str.contains(keyword));
            localBufferedReader.close();

            assert null != str;
            // Lines look like "MemTotal:  3882000 kB", so field 1 is the kB count; dividing twice
            // by 1024 turns 3882000 into about 3.70, which the int cast makes 3.
            String[] keySize = str.split("\\s+");
            return (int) (Float.valueOf(keySize[1]) / 1024 / 1024);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            return 0;
        } catch (IOException io) {
            io.printStackTrace();
            return 0;
        }
    }

    public static Double getTotalMemoryGb(Context cxt) {
        try {
            FileReader localFileReader = new FileReader(MEMINFO_PATH);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 4096);
            String str;
            do {
                str = localBufferedReader.readLine();
            } while (null != str && !str.contains(MEM_TOTAL_KEY));
            localBufferedReader.close();

            assert null != str;
            String[] keySize = str.split("\\s+");
            // Same parse as readMemInfoMb, but the fraction is kept, so 3882000 kB gives about
            // 3.70.
            return (double) (Float.valueOf(keySize[1]) / 1024 / 1024);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            return 0.0;
        } catch (IOException io) {
            io.printStackTrace();
            return 0.0;
        }
    }

    public static int getFreeMemoryMb(Context cxt, String keyword) {
        // Delegates with the MemFree label, so it shares readMemInfoMb's scaling and its
        // 0-on-error result.
        return readMemInfoMb(cxt, MEM_FREE_KEY);
    }

    public static int getTotalMemoryMb(Context cxt, String keyword) {
        return readMemInfoMb(cxt, MEM_TOTAL_KEY);
    }

    public static boolean isHuaweiLegacy() {
        String brand = Build.BRAND;
        // Lowercasing makes the brand match case-insensitive, and either brand must also run an
        // SDK below P (API 28).
        return (brand.toLowerCase().equals("huawei") || brand.toLowerCase().equals("honor")) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    public static boolean supports64BitAbi() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.product.cpu.abilist64", null));
    }

    public static boolean hasX86Boot() {
        try {
            // File.exists can throw SecurityException; any exception here is printed and the
            // method falls through to false.
            return new File("/data/dalvik-cache/x86/system@framework@boot.oat").exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
