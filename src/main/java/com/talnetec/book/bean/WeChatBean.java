/*
 * Holds an access token, an openid and an expiry from a token reply, each as a string passed
 * through unchanged.
 */
package com.talnetec.book.bean;

/**
 * WeChat oauth2 access_token reply (also used for the QQ login reply).
 */
public class WeChatBean {

    private String access_token;
    private String openid;
    /**
     * Kept as text, so using it as a number of seconds needs parsing first.
     */
    private String expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }
}
