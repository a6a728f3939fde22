/*
 * Carries two strings of a user-info reply, with a getter and a setter each. Neither value is
 * checked, and a value that was never set reads as null.
 */
package com.talnetec.book.bean;

/**
 * QQ get_user_info reply.
 */
public class QQUserBean {

    private String nickname;
    private String figureurl_2;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_2() {
        return figureurl_2;
    }

    public void setFigureurl_2(String figureurl_2) {
        this.figureurl_2 = figureurl_2;
    }
}
