/*
 * Gates scrolling in both directions on a flag that defaults to true. Turning it off stops the
 * list from scrolling, while LinearLayoutManager's own orientation check still decides which axis
 * scrolls when the flag is on.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** LinearLayoutManager whose scrolling can be switched off. */
public class CustomLinearLayoutManger extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManger(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
