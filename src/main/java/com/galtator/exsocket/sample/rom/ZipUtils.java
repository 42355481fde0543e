package com.galtator.exsocket.sample.rom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives. An entry whose path would leave the target directory is refused.
 */
public class ZipUtils {

    public interface EntryFilter {
        boolean accept(String entryName);
    }

    /**
     * Extracts zip into dir, creating it when missing; filter null takes every entry. Returns the
     * files written.
     */
    public static int unzip(File zip, File dir, EntryFilter filter) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        int count = 0;
        InputStream in = new FileInputStream(zip);
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                if (filter != null && !filter.accept(entry.getName())) {
                    continue;
                }
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
                count++;
            }
        } finally {
            in.close();
        }
        return count;
    }
}
