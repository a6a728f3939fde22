/*
 * Holds one extraction record's values: user id, amount, a type code, time and status, each with a
 * plain getter and setter; it does not implement Serializable.
 */
package com.talnetec.book.bean;

public class ExtractCash {

    private String userId;
    /**
     * extractMoney is text, so any arithmetic or comparison needs parsing first; as strings, "9"
     * orders after "10".
     */
    private String extractMoney;
    private int extractTtype;
    private String extractTime;
    private int status;

    public String getExtractMoney() {
        return extractMoney;
    }

    public void setExtractMoney(String extractMoney) {
        this.extractMoney = extractMoney;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getExtractTtype() {
        return extractTtype;
    }

    public void setExtractTtype(int extractTtype) {
        this.extractTtype = extractTtype;
    }

    public String getExtractTime() {
        return extractTime;
    }

    public void setExtractTime(String extractTime) {
        this.extractTime = extractTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
