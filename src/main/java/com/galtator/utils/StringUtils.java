package com.galtator.utils;

import java.io.File;

public class StringUtils {
    /**
     * The text after the last dot of the file name, without the dot. "a/b.tar.gz" gives "gz";
     * a name without a dot, or a null path, gives "".
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
