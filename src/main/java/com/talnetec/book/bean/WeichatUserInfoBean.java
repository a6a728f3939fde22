/*
 * Holds the nickname, head-image URL and openid of a user-info reply as plain strings with getters
 * and setters.
 */
package com.talnetec.book.bean;

/**
 * WeChat sns/userinfo reply.
 */
public class WeichatUserInfoBean {

    private String nickname;
    /**
     * The URL string is kept as given; loading the image happens elsewhere.
     */
    private String headimgurl;
    private String openid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
