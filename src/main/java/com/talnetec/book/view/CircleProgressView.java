/*
 * Draws a translucent grey ring and, on top of it, an arc whose sweep is progress divided by
 * maxProgress of a full turn, starting at the top. The stroke width follows the view size, and
 * each setter only stores its value and invalidates.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/** Circular progress ring: a faint full circle with the progress arc drawn clockwise from the top. */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.rgb(246, 158, 19);
    private int maxProgress = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** An ARGB colour; a colour resource id (0x7f......) is resolved as well. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, for example 8 px for a 96 px view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the round-capped line inside the padded bounds
        // instead of being cut off at the edges.
        oval.set(stroke / 2 + getPaddingLeft(), stroke / 2 + getPaddingTop(),
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(0x33999999);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (maxProgress > 0 && progress > 0) {
            paint.setColor(color);
            // Progress above the maximum is capped at a full circle, and the guard above avoids
            // dividing by a zero maximum. For example, 25 of 100 sweeps 90 degrees, from -90
            // (twelve o'clock) to three o'clock.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
