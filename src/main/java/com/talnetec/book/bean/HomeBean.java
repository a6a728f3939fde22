/*
 * Wraps one list of Home items; the setter keeps the caller's list reference unchanged.
 */
package com.talnetec.book.bean;

import java.util.List;

public class HomeBean {
    private List<Home> banner;

    public List<Home> getBanner() {
        return banner;
    }

    public void setBanner(List<Home> banner) {
        this.banner = banner;
    }
}
