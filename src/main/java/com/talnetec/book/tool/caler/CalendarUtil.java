package com.talnetec.book.tool.caler;

import com.nlf.calendar.Lunar;

import java.util.Calendar;

/**
 * Lunar date of a Gregorian day. toString() is the two-character month followed by the
 * two-character day, e.g. "正月初五", "冬月十二", "闰四初一", so substring(2) is the day alone.
 */
public class CalendarUtil {
    private final Lunar lunar;

    public CalendarUtil(Calendar cal) {
        lunar = Lunar.fromDate(cal.getTime());
    }

    @Override
    public String toString() {
        String month = lunar.getMonthInChinese();
        // A negative month marks a leap month. It gets no 月, which keeps the month two characters
        // long.
        return (lunar.getMonth() < 0 ? month : month + "月") + lunar.getDayInChinese();
    }
}
