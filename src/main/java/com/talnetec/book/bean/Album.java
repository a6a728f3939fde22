/*
 * Plain data holder for one album entry: id, name, picture reference and text content, each with a
 * getter and setter so a JSON parser can fill it.
 */
package com.talnetec.book.bean;

/**
 * One album in the album search list (ABLUM).
 */
public class Album {

    private String id;
    private String albumName;
    private String albumPic;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
