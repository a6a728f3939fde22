/*
 * Formats an int to at least two digits, so 5 becomes "05".
 */
package com.talnetec.book.tool.calendar;

import java.text.DecimalFormat;

class NumberHelper {
    public static String LeftPad_Tow_Zero(int number) {
        DecimalFormat df = new DecimalFormat("00");
        return df.format(number);
    }
}
