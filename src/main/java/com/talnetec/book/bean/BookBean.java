package com.talnetec.book.bean;

import java.util.List;

/**
 * An ebook's chapter list, parsed from {"data": [...]}.
 */
public class BookBean {

    /**
     * Stays null until set, so callers must handle a missing chapter list.
     */
    private List<BookData> data;

    public List<BookData> getData() {
        return data;
    }

    public void setData(List<BookData> data) {
        this.data = data;
    }
}
