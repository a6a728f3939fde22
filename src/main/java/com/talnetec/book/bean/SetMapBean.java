package com.talnetec.book.bean;

/**
 * A downloaded ebook shown in the download list; equal when the ebookId is equal.
 */
public class SetMapBean {

    private String ebookId;
    private String title;

    public SetMapBean(String ebookId, String title) {
        this.ebookId = ebookId;
        this.title = title;
    }

    public String getEbookId() {
        return ebookId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Only ebookId counts. String.valueOf makes a null id equal to another null id.
        return o instanceof SetMapBean && String.valueOf(ebookId).equals(String.valueOf(((SetMapBean) o).ebookId));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, as hash-based sets need.
        return String.valueOf(ebookId).hashCode();
    }
}
