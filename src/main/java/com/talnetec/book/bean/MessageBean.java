/*
 * Holds one message as three strings, set through setters and read back through getters. Nothing
 * is parsed or checked, so each field stays null until its setter runs.
 */
package com.talnetec.book.bean;

/**
 * One system message; content is HTML.
 */
public class MessageBean {

    private String title;
    /**
     * The push time is kept as text, and no date parsing or format check happens here.
     */
    private String pushTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
