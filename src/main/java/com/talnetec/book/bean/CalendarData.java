/*
 * Holds one calendar day's values, all as Strings: Tibetan, Gregorian and lunar date parts,
 * festival and descriptive text, picture and video fields, and a few further day fields. Each
 * getter returns the stored field and each setter replaces it with no parsing, so malformed or
 * null dates are kept as given. It is Serializable with no declared serialVersionUID, and because
 * every field is a String, serialization never meets a non-serializable value.
 */
package com.talnetec.book.bean;

import java.io.Serializable;

public class CalendarData implements Serializable {
    private String id;
    private String tibetanYear;
    /**
     * gregorianDate, lunarDay, tibetanDay and day are text, not numbers or dates; comparing them
     * as strings puts "9" after "10", so sorting or range checks need parsing first.
     */
    private String gregorianDate;
    private String lunarMonth;
    private String lunarDay;
    private String tibetanMonth;
    private String tibetanDay;
    private String dateContent;
    private String festivalDay;
    private String pics;
    /**
     * videoFile, videoContent and videoName are three separate fields; setting a file does not set
     * its name or content, so readers must handle any of them being null.
     */
    private String videoFile;
    private String videoContent;
    private String videoName;
    /**
     * day, xingQi and zangDay are set and read independently of the date parts above; nothing
     * keeps them consistent with gregorianDate or tibetanDay.
     */
    private String day;
    private String xingQi;
    private String zangDay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTibetanYear() {
        return tibetanYear;
    }

    public void setTibetanYear(String tibetanYear) {
        this.tibetanYear = tibetanYear;
    }

    public String getGregorianDate() {
        return gregorianDate;
    }

    public void setGregorianDate(String gregorianDate) {
        this.gregorianDate = gregorianDate;
    }

    public String getLunarMonth() {
        return lunarMonth;
    }

    public void setLunarMonth(String lunarMonth) {
        this.lunarMonth = lunarMonth;
    }

    public String getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(String lunarDay) {
        this.lunarDay = lunarDay;
    }

    public String getTibetanMonth() {
        return tibetanMonth;
    }

    public void setTibetanMonth(String tibetanMonth) {
        this.tibetanMonth = tibetanMonth;
    }

    public String getTibetanDay() {
        return tibetanDay;
    }

    public void setTibetanDay(String tibetanDay) {
        this.tibetanDay = tibetanDay;
    }

    public String getDateContent() {
        return dateContent;
    }

    public void setDateContent(String dateContent) {
        this.dateContent = dateContent;
    }

    public String getFestivalDay() {
        return festivalDay;
    }

    public void setFestivalDay(String festivalDay) {
        this.festivalDay = festivalDay;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public String getVideoContent() {
        return videoContent;
    }

    public void setVideoContent(String videoContent) {
        this.videoContent = videoContent;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getXingQi() {
        return xingQi;
    }

    public void setXingQi(String xingQi) {
        this.xingQi = xingQi;
    }

    public String getZangDay() {
        return zangDay;
    }

    public void setZangDay(String zangDay) {
        this.zangDay = zangDay;
    }
}
