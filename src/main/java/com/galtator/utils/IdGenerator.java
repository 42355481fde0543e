package com.galtator.utils;

import java.util.UUID;

public class IdGenerator {
    /**
     * A random UUID without dashes: 32 lowercase hex characters.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
