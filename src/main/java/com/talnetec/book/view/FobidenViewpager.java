/*
 * Both touch hooks return false, so the pager neither intercepts its children's touches nor
 * handles swipes itself. Pages change only from code such as setCurrentItem, while child views
 * still receive their touches.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager that does not page by swiping; it is driven through setCurrentItem. */
public class FobidenViewpager extends ViewPager {

    public FobidenViewpager(Context context) {
        super(context);
    }

    public FobidenViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
