/*
 * Seven-column grid of day cells with one-pixel gaps over a dark red background, sized to the
 * screen width; it measures itself tall enough to lay out every row at once.
 */
package com.talnetec.book.tool.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

class CalendarGridView extends GridView {

    private Context mContext;

    public CalendarGridView(Context context) {
        super(context);
        this.mContext = context;
        initGirdView();
    }

    private void initGirdView() {
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setNumColumns(7);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        setBackgroundColor(Color.argb(255, 83, 26, 24));

        // Integer division leaves width % 7 spare pixels, and half of them become left padding: a
        // 1080 px screen gives 154 px columns, 2 spare pixels and padding 1.
        int colWidth = mContext.getResources().getDisplayMetrics().widthPixels / 7;
        setPadding((mContext.getResources().getDisplayMetrics().widthPixels - colWidth * 7) / 2, 0, 0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large AT_MOST height so every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec + 50);
    }
}
