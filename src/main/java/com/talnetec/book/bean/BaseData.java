package com.talnetec.book.bean;

/**
 * Response envelope: status 0 = ok, -2 = login expired; data is kept as JSON text.
 */
public class BaseData {

    /**
     * status decides whether data is used at all: 0 ok, -2 login expired.
     */
    private int status;
    private String msg;
    /**
     * Kept as JSON text so each caller can parse it into its own bean type.
     */
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
