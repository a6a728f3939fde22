/*
 * Wraps one BookListData list; the field is package-private, so same-package code can bypass the
 * accessors.
 */
package com.talnetec.book.bean;

import java.util.List;

public class BookListBean {
    List<BookListData> ebookList;

    public List<BookListData> getEbookList() {
        return ebookList;
    }

    public void setEbookList(List<BookListData> ebookList) {
        this.ebookList = ebookList;
    }
}
