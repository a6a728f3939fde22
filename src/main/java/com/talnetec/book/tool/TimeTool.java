/*
 * Formats a Date as "yyyy-MM-dd" and a count of seconds as "mm:ss" or, from one hour up,
 * "hh:mm:ss". Zero, negative and over-99-hour inputs all give "00:00".
 */
package com.talnetec.book.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTool {
    /**
     * 将日期对象格式化成"yyyy-MM-dd"字符串
     *
     * @param date 日期
     */
    public static String dateToTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String time = formatter.format(date);
        return time;
    }

    /**
     * 125 gives minute 2 and second 5, so "02:05". 3725 gives minute 62, which is at least 60, so
     * hour 1, minute 2, second 5, giving "01:02:05". An input of 360000 or more (100 hours)
     * returns "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "00:00";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads only 0 to 9 with a leading zero; larger values and negatives are printed as they are.
     */
    private static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

}
