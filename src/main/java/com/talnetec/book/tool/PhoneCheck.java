/*
 * Validates phone numbers and passwords against fixed regular expressions, and a null input counts
 * as invalid.
 */
package com.talnetec.book.tool;

import java.util.regex.Pattern;

public class PhoneCheck {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /** Mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isPhone(String phone) {
        // matches() must cover the whole string, so a valid number with extra characters fails.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** Password rule: 6-16 letters or digits. */
    public static boolean codeCheck(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
