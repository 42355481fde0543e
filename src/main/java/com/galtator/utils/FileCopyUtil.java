package com.galtator.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileCopyUtil {

    public interface CopyFilter {
        /**
         * @param entryName the entry's name inside the archive, for example "lib/arm64-v8a/a.so"
         * @param target    the file it would be written to
         */
        boolean accept(String entryName, File target);
    }

    /**
     * A task that ends with a result after at most timeout milliseconds.
     */
    public abstract static class TimeoutTask {
        protected final long timeout;

        public TimeoutTask(long timeout) {
            this.timeout = timeout;
        }

        public abstract void onComplete(int callbackId, String msg);
    }

    /**
     * Copies the accepted file entries of a zip archive (an apk) to destDir under their entry
     * names. A null filter accepts all; buffer may be null. Progress is the share of accepted
     * entries written so far.
     */
    public static void copyEntries(File zipFile, File destDir, byte[] buffer, CopyFilter filter,
                                   ArchiveUtils.ProgressCallback callback) throws IOException {
        byte[] buf = buffer != null ? buffer : new byte[8192];
        try (ZipFile zip = new ZipFile(zipFile)) {
            String base = destDir.getCanonicalPath() + File.separator;
            java.util.List<ZipEntry> accepted = new java.util.ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory() || !target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (filter == null || filter.accept(entry.getName(), target)) {
                    accepted.add(entry);
                }
            }
            for (int i = 0; i < accepted.size(); i++) {
                ZipEntry entry = accepted.get(i);
                File target = new File(destDir, entry.getName());
                File parent = target.getParentFile();
                if (parent != null) {
                    FileUtils.ensureDir(parent);
                }
                try (InputStream in = zip.getInputStream(entry);
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
                if (callback != null) {
                    callback.onProgress(entry.getName(), (i + 1f) / accepted.size());
                }
            }
        }
    }
}
