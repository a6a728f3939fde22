package com.talnetec.book.tool.web;

import com.talnetec.book.tool.T;

/**
 * CallBack whose success calls WebService delivers on the main thread. Anonymous subclasses call
 * their enclosing class's members, so nothing else here may be non-private.
 */
public abstract class BaseHandlerCallBack implements CallBack {

    /**
     * Empty, so a subclass only needs to override the three-argument success.
     */
    @Override
    public void success(String rawBody) {
    }

    /**
     * By default this only logs; override it to tell the user.
     */
    @Override
    public void error(String msg) {
        T.log("error: " + msg);
    }
}
