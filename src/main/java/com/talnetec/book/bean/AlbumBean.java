/*
 * Wraps the album list; when the list is absent, the field stays null rather than empty.
 */
package com.talnetec.book.bean;

import java.util.List;

/**
 * ABLUM response data.
 */
public class AlbumBean {

    private List<Album> albumList;

    public List<Album> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }
}
