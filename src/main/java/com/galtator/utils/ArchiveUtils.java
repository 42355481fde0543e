package com.galtator.utils;

import android.content.Context;
import android.system.Os;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads 7z archives (the ROM's rootfs.7z, update and plugin packages) and zip archives (apks),
 * told apart by their signature. Unix modes and symbolic links stored in the archive are restored.
 */
public class ArchiveUtils {
    private static final byte[] SEVEN_Z_SIGNATURE = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};
    private static final int BUFFER_SIZE = 64 * 1024;

    /** Base for relative archive paths; set by VmosManager.setDataDir. */
    public static File dataDir;

    public interface ProgressCallback {
        /**
         * @param name     the entry being written
         * @param progress bytes written so far over all bytes, from 0 to 1
         */
        void onProgress(String name, float progress);
    }

    public static boolean extract(Context context, String archivePath, String outDir) {
        return extract(context, archivePath, outDir, null);
    }

    /**
     * Extracts every entry into outDir. Failures are printed and give false; entries already
     * written stay.
     */
    public static boolean extract(Context context, String archivePath, String outDir, ProgressCallback callback) {
        try {
            File archive = resolve(context, archivePath);
            if (isSevenZ(archive)) {
                extractSevenZ(archive, new File(outDir), callback);
            } else {
                extractZip(archive, new File(outDir), callback);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean unzip(Context context, String zipPath, String outDir) {
        try {
            extractZip(resolve(context, zipPath), new File(outDir), null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The names of all entries, directories included, in archive order and without a trailing
     * "/".
     */
    public static List<String> listEntries(Context context, String archivePath) throws IOException {
        File archive = resolve(context, archivePath);
        List<String> names = new ArrayList<>();
        if (isSevenZ(archive)) {
            try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
                for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                    names.add(trimName(entry.getName()));
                }
            }
        } else {
            try (ZipFile zip = ZipFile.builder().setFile(archive).get()) {
                Enumeration<ZipArchiveEntry> entries = zip.getEntries();
                while (entries.hasMoreElements()) {
                    names.add(trimName(entries.nextElement().getName()));
                }
            }
        }
        return names;
    }

    /**
     * The content of one entry as UTF-8 text, or null when the archive has no such entry.
     */
    public static String readEntry(Context context, String archivePath, String entryName) throws IOException {
        File archive = resolve(context, archivePath);
        String wanted = trimName(entryName);
        if (isSevenZ(archive)) {
            try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
                SevenZArchiveEntry entry;
                while ((entry = sevenZ.getNextEntry()) != null) {
                    if (!entry.isDirectory() && wanted.equals(trimName(entry.getName()))) {
                        return new String(readAll(sevenZ.getInputStream(entry)), StandardCharsets.UTF_8);
                    }
                }
            }
        } else {
            try (ZipFile zip = ZipFile.builder().setFile(archive).get()) {
                Enumeration<ZipArchiveEntry> entries = zip.getEntries();
                while (entries.hasMoreElements()) {
                    ZipArchiveEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && wanted.equals(trimName(entry.getName()))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            return new String(readAll(in), StandardCharsets.UTF_8);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static void extractSevenZ(File archive, File outDir, ProgressCallback callback) throws IOException {
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
            long total = 0;
            for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                total += entry.isDirectory() ? 0 : entry.getSize();
            }
            long[] done = {0};
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                // 7z keeps a unix mode in the high 16 bits when bit 0x8000 is set.
                int attributes = entry.getHasWindowsAttributes() ? entry.getWindowsAttributes() : 0;
                int mode = (attributes & 0x8000) != 0 ? attributes >>> 16 : 0;
                writeEntry(outDir, entry.getName(), entry.isDirectory(), mode, sevenZ.getInputStream(entry),
                        entry.isDirectory() ? 0 : entry.getSize(), total, done, callback);
            }
        }
    }

    private static void extractZip(File archive, File outDir, ProgressCallback callback) throws IOException {
        try (ZipFile zip = ZipFile.builder().setFile(archive).get()) {
            long total = 0;
            for (ZipArchiveEntry entry : java.util.Collections.list(zip.getEntries())) {
                total += entry.isDirectory() ? 0 : Math.max(entry.getSize(), 0);
            }
            long[] done = {0};
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    writeEntry(outDir, entry.getName(), entry.isDirectory(), entry.getUnixMode(), in,
                            Math.max(entry.getSize(), 0), total, done, callback);
                }
            }
        }
    }

    private static void writeEntry(File outDir, String name, boolean directory, int mode, InputStream in,
                                   long size, long total, long[] done, ProgressCallback callback) throws IOException {
        File target = new File(outDir, name);
        checkInside(outDir, !directory && (mode & 0170000) == 0120000 ? target.getParentFile() : target);
        if (directory) {
            FileUtils.ensureDir(target);
            chmod(target, mode);
            return;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            FileUtils.ensureDir(parent);
        }
        if ((mode & 0170000) == 0120000) {
            // A symbolic link stores its target path as content.
            String linkTarget = new String(readAll(in), StandardCharsets.UTF_8);
            FileUtils.delete(target);
            try {
                Os.symlink(linkTarget, target.getAbsolutePath());
            } catch (Exception e) {
                throw new IOException("symlink " + target + " -> " + linkTarget, e);
            }
        } else {
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            chmod(target, mode);
        }
        done[0] += size;
        if (callback != null) {
            callback.onProgress(name, total > 0 ? (float) done[0] / total : 1f);
        }
    }

    // Resolves links already on disk, so an entry cannot be written through one that leads out of outDir.
    private static void checkInside(File outDir, File file) throws IOException {
        String base = outDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Entry outside " + outDir + ": " + file);
        }
    }

    private static void chmod(File file, int mode) throws IOException {
        if ((mode & 07777) == 0) {
            return;
        }
        try {
            Os.chmod(file.getAbsolutePath(), mode & 07777);
        } catch (Exception e) {
            throw new IOException("chmod " + file, e);
        }
    }

    // Relative paths are taken under dataDir, or under the app's files dir before it is set.
    private static File resolve(Context context, String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(dataDir != null ? dataDir : context.getFilesDir(), path);
    }

    private static boolean isSevenZ(File file) throws IOException {
        byte[] head = new byte[SEVEN_Z_SIGNATURE.length];
        try (InputStream in = new FileInputStream(file)) {
            int read = in.read(head);
            return read == head.length && Arrays.equals(head, SEVEN_Z_SIGNATURE);
        }
    }

    private static String trimName(String name) {
        String trimmed = name.startsWith("./") ? name.substring(2) : name;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
