/*
 * Holds the share-page figures and two nested parts: a list of invitee entries and one User for
 * the bound inviter. Every value is stored exactly as given, and nothing here adds up, converts or
 * checks any of it.
 */
package com.talnetec.book.bean;

import java.util.List;

/**
 * SHAREPAGE response: invite code, balance and minimum withdrawal (fen), invitees and the bound inviter.
 */
public class SharePageBean {

    private String inviteCode;
    /**
     * Balance kept as a String, so comparing it with minMoney means parsing both to numbers first,
     * which this class never does.
     */
    private String money;
    private String minMoney;
    /**
     * Stored on its own and not derived from shareInfo's size; it reads 0 until set.
     */
    private int invitTotal;
    /**
     * The setter stores the caller's list reference itself and the getter hands back that same
     * reference, null if never set.
     */
    private List<ShareInfoBean> shareInfo;
    /**
     * Reuses the full User type, though only the fields the reply fills are non-null.
     */
    private User bindPeople;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public int getInvitTotal() {
        return invitTotal;
    }

    public void setInvitTotal(int invitTotal) {
        this.invitTotal = invitTotal;
    }

    public List<ShareInfoBean> getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(List<ShareInfoBean> shareInfo) {
        this.shareInfo = shareInfo;
    }

    public User getBindPeople() {
        return bindPeople;
    }

    public void setBindPeople(User bindPeople) {
        this.bindPeople = bindPeople;
    }

    /**
     * One invitee row; static, so each entry can be built without an outer SharePageBean.
     */
    public static class ShareInfoBean {

        private String name;
        private String photo;
        private String bindDate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getBindDate() {
            return bindDate;
        }

        public void setBindDate(String bindDate) {
            this.bindDate = bindDate;
        }
    }
}
