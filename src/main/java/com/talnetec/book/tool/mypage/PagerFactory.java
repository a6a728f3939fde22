package com.talnetec.book.tool.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Paints a rendered page bitmap onto a page canvas (white paper, page at the top left). */
public class PagerFactory {
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap if the canvas scales it.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PagerFactory(Context context) {
    }

    public void onDraw(Canvas canvas, Bitmap bitmap) {
        canvas.drawColor(Color.WHITE);
        // A null bitmap leaves a blank white page.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }
}
