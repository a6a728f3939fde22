package com.talnetec.book.tool.caler;

/**
 * String Helper
 *
 */
class StringUtil {

    public static boolean isNullOrEmpty(final String value) {

        // Strings made only of whitespace also count as empty.
        return null == value || 0 == value.trim().length();
    }

    /**
     * String equals function
     *
     * @param string1 String1
     * @param string2 String2
     * @return if string1 == string2 return true, otherwise return false
     */
    public static boolean equals(final String string1, final String string2) {
        // True when both are null or both refer to the same text; a null and a non-null string are
        // never equal.
        return (string1 == string2) || ((string1 != null) && string1.equals(string2));
    }

    /**
     * String ignore case equals function
     *
     * @param string1 String1
     * @param string2 String2
     * @return if string1 equals string2 ignoring case return true, otherwise return false
     */
    public static boolean equalsIgnoreCase(final String string1, final String string2) {
        // A null first argument always gives false, even if the second is null as well.
        return (string1 != null) && string1.equalsIgnoreCase(string2);
    }

    /**
     * String contains function
     *
     * @param string1 String1
     * @param string2 String2
     * @return if string1 contains string2 return true, otherwise return false
     */
    public static boolean contains(final String string1, final String string2) {
        // Needs string2 to be non-null whenever string1 is non-null.
        return (string1 != null) && string1.contains(string2);
    }

    public static String getString(final String string) {

        // Turns null into an empty string so callers can append or compare without a null check.
        return null == string ? "" : string;
    }
}
