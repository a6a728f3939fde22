/*
 * Builds a seven-column grid with 1 dp spacing on a dark red background, used both for the weekday
 * header and for the day cells of the month view, and measures it so the grid takes the full
 * height of all its rows.
 */
package com.talnetec.book.tool.caler;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talnetec.book.tool.ViewUtil;

public class CalendarGridView extends GridView {

    private Context mContext;

    public CalendarGridView(Context context) {
        super(context);
        mContext = context;
        initGirdView();
    }

    private void initGirdView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        setNumColumns(7);// 设置每行列数
        setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
        setVerticalSpacing(ViewUtil.dip2px(mContext,1));// 垂直间隔
        setHorizontalSpacing(ViewUtil.dip2px(mContext,1));// 水平间隔

        setBackgroundColor(Color.argb(255, 105, 48, 46));
        //表中数据两边不对齐解决方法
        int itemWidth = mContext.getResources().getDisplayMetrics().widthPixels/7 ;
        // Integer division by 7 can leave up to six spare pixels, and half of them become left
        // padding. For example, a width of 1080 gives 154-pixel cells, 2 spare pixels and 1 pixel
        // of padding.
        setPadding((mContext.getResources().getDisplayMetrics().widthPixels - itemWidth*7)/2, 0, 0, 0);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST spec with a very large size makes GridView measure every row, so its height
        // grows to hold all cells instead of scrolling inside itself.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec + 50);
    }
}
