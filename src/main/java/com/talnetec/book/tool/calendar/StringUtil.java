/*
 * Null-tolerant string helpers that test or default a value without throwing when the first
 * argument is null.
 */
package com.talnetec.book.tool.calendar;

class StringUtil {
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " gives true.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean equals(String str, String value) {
        // The == check makes two nulls equal.
        return str == value || (str != null && str.equals(value));
    }

    public static boolean equalsIgnoreCase(String str, String value) {
        if (str != null && str.equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    public static boolean contains(String str, String value) {
        if (str != null && str.contains(value)) {
            return true;
        }
        return false;
    }

    public static String getString(String value) {
        return value == null ? "" : value;
    }
}
