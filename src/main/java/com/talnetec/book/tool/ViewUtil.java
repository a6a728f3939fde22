/*
 * Delegates to DensityUtil, so both give the same dp-to-pixel result.
 */
package com.talnetec.book.tool;

import android.content.Context;

public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
