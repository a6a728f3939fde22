/*
 * Holds the detail entries under the key data; when the list is absent, the field stays null.
 */
package com.talnetec.book.bean;

import java.util.List;

/**
 * EBOOK_DETAIL list, parsed from {"data": [...]}.
 */
public class BookDetailBean {

    private List<BookDetail> data;

    public List<BookDetail> getData() {
        return data;
    }

    public void setData(List<BookDetail> data) {
        this.data = data;
    }
}
