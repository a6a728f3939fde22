/*
 * Holds one user's session token, profile strings and three int fields, filled through setters and
 * read back through getters. Nothing is computed or checked here.
 */
package com.talnetec.book.bean;

/**
 * User data from LOGIN, THIRD_LOGIN, MY_DATA and BINDPEOPLE; associator/videoFun are 1 when granted.
 */
public class User {

    /**
     * Returned unchanged and null until setToken runs.
     */
    private String token;
    /**
     * Ints rather than booleans, so a value that was never set reads as 0, that is, not granted.
     */
    private int associator;
    private int videoFun;
    private String name;
    private String phone;
    private String photo;
    /**
     * Stored as given with no range check, and 0 when unset.
     */
    private int loginType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAssociator() {
        return associator;
    }

    public void setAssociator(int associator) {
        this.associator = associator;
    }

    public int getVideoFun() {
        return videoFun;
    }

    public void setVideoFun(int videoFun) {
        this.videoFun = videoFun;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
