package com.galtator.core.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class GsonUtilCore {
    public static final Gson GSON = new Gson();

    /**
     * Parses a UTF-8 JSON file. An empty file gives null.
     */
    public static <T> T fromJson(File file, Class<T> clazz) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, clazz);
        }
    }
}
