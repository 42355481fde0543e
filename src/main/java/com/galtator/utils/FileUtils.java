package com.galtator.utils;

import android.system.Os;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    private static final int BUFFER_SIZE = 8192;

    // ---- delete ----

    /**
     * Deletes a file, or a directory with everything below it. Symbolic links are removed
     * themselves, never followed. A missing file counts as deleted.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteRecursive(File file) {
        return delete(file);
    }

    /**
     * Deletes the entries directly inside dir that the filter accepts; dir itself stays.
     */
    public static void cleanDir(File dir, FileFilter filter) {
        File[] children = dir.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    // ---- directories ----

    public static void ensureDir(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create directory " + dir);
        }
    }

    /**
     * Opens the directory to every user (rwx for all), so processes of the guest can use it.
     */
    public static void prepareDir(File dir) {
        dir.setReadable(true, false);
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
    }

    // ---- checks ----

    /**
     * A regular file or a symbolic link (to a file or a directory), not a plain directory.
     */
    public static boolean isValidFile(File file) {
        return file != null && (file.isFile() || Files.isSymbolicLink(file.toPath()));
    }

    /**
     * Total bytes of a file or of all files below a directory. Symbolic links count with their
     * own size and are not followed.
     */
    public static long getSize(File file) {
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    // ---- read ----

    public static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static String readFileToString(File file) throws IOException {
        return readText(file);
    }

    /**
     * Like readText, but a file that cannot be read gives null.
     */
    public static String readString(File file) {
        try {
            return readText(file);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- write ----

    public static void write(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        write(file, data, false);
    }

    public static void writeText(File file, String text, String charsetName) throws IOException {
        write(file, text.getBytes(Charset.forName(charsetName)), false);
    }

    public static void writeString(File file, String text) throws IOException {
        write(file, text.getBytes(StandardCharsets.UTF_8), false);
    }

    public static void writeStringToFile(File file, String text, boolean append) throws IOException {
        write(file, text.getBytes(StandardCharsets.UTF_8), append);
    }

    /**
     * Writes the stream to the file, creating the parent folders, and closes the stream.
     */
    public static void copyStream(InputStream in, File file) throws IOException {
        try (InputStream input = in) {
            File parent = file.getParentFile();
            if (parent != null) {
                ensureDir(parent);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }

    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        copyStream(in, file);
    }

    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        copyStream(in, file);
    }

    /**
     * Writes value as the file's content. A non-empty extra is taken as the octal mode, for
     * example "755".
     */
    public static void applyEntry(File target, String value, String extra) throws IOException {
        writeString(target, value == null ? "" : value);
        if (extra != null && !extra.isEmpty()) {
            try {
                Os.chmod(target.getAbsolutePath(), Integer.parseInt(extra, 8));
            } catch (Exception e) {
                throw new IOException("chmod " + extra + " " + target, e);
            }
        }
    }

    // ---- copy / move ----

    /**
     * Copies a file, or a directory with everything below it, keeping the executable bit.
     */
    public static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            ensureDir(dst);
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dst, child.getName()));
                }
            }
            return;
        }
        copyStream(new FileInputStream(src), dst);
        if (src.canExecute()) {
            dst.setExecutable(true, false);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        copy(src, dst);
    }

    /**
     * copy that reports failure as false instead of throwing.
     */
    public static boolean copyTo(File src, File dst) {
        try {
            copy(src, dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts a copy of src in place of dst. A missing src leaves dst as it is; src is kept, so
     * the swap can be repeated.
     */
    public static void replaceFile(File src, File dst) throws IOException {
        if (src.exists()) {
            delete(dst);
            copy(src, dst);
        }
    }

    /**
     * Renames src to dst, replacing dst; across file systems it copies and deletes.
     */
    public static void move(File src, File dst) throws IOException {
        if (!src.exists()) {
            throw new IOException(src + " does not exist");
        }
        delete(dst);
        File parent = dst.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
        if (!src.renameTo(dst)) {
            copy(src, dst);
            delete(src);
        }
    }

    public static void moveFile(File src, File dst) throws IOException {
        move(src, dst);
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
