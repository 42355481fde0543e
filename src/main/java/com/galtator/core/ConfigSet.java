/*
 * Groups configuration data as arrays of named entries, keys and values, read through getters that
 * return the stored arrays themselves rather than copies.
 */
package com.galtator.core;

public class ConfigSet {
    private ConfigEntry[] entries;
    private String[] keys;
    private String[] values;

    /**
     * Mutable holder of one name, value and extra string; each setter replaces its field with no
     * checks, so null is accepted.
     */
    public static class ConfigEntry {
        private String name;
        private String value;
        private String extra;

        public void setName(String str) {
            name = str;
        }
        public String getName() {
            return name;
        }

        public void setValue(String str) {
            value = str;
        }
        public String getValue() {
            return value;
        }

        public void setExtra(String str) {
            extra = str;
        }
        public String getExtra() {
            return extra;
        }

    }

    public String[] getKeys() {
        return keys;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Callers get the internal array, so a change to one of its elements is seen by every other
     * holder of this ConfigSet.
     */
    public ConfigEntry[] getEntries() {
        return entries;
    }


}
