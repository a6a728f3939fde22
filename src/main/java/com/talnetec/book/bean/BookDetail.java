/*
 * Plain data holder for an ebook's Chinese name, download count and description, with a getter and
 * setter for each field.
 */
package com.talnetec.book.bean;

/**
 * Ebook detail (EBOOK_DETAIL item); description is HTML.
 */
public class BookDetail {

    private String chineseName;
    /**
     * A primitive, so an absent count reads as 0 rather than null.
     */
    private int downloadNum;
    private String description;

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
