/*
 * Plain data holder for a banner: picture URL, numeric type, linked id and link page, each with a
 * getter and setter.
 */
package com.talnetec.book.bean;

/**
 * Banner item: type 2 opens the ebook linkId, type 3 searches ids = linkId.
 */
public class Home {

    private String picUrl;
    /**
     * A primitive int, so an entry without a type reads as 0.
     */
    private int type;
    private String linkId;
    private String linkPage;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkPage() {
        return linkPage;
    }

    public void setLinkPage(String linkPage) {
        this.linkPage = linkPage;
    }
}
