package com.talnetec.book.tool.web;

/**
 * Result callback for WebService requests.
 */
public interface CallBack {

    void success(String rawBody);

    /**
     * Receives the reply's status, message and data; callers treat status 0 as success.
     */
    void success(int status, String msg, String data);

    void error(String msg);
}
