/*
 * Holds the entries under the key calendar; when the list is absent, the field stays null.
 */
package com.talnetec.book.bean;

import java.util.List;

/**
 * CALENDAR response data.
 */
public class CalendarBean {

    private List<CalendarData> calendar;

    public List<CalendarData> getCalendar() {
        return calendar;
    }

    public void setCalendar(List<CalendarData> calendar) {
        this.calendar = calendar;
    }
}
