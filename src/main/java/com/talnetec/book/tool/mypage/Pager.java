package com.talnetec.book.tool.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-turn view. A drag from the right half slides the current page off to the left over the
 * next page; a drag from the left half slides the next bitmap (the previous page) in from the
 * left. Releasing after more than a tenth of the width finishes the turn with an animation,
 * otherwise the page springs back.
 */
public class Pager extends View {
    /**
     * Width in pixels of the shadow strip beside the moving page's edge.
     */
    private static final int SHADOW = 30;
    private int width, height;
    /**
     * 0 for a drag from the left half, width for the right half. It stays 0, meaning turning back,
     * until calcCornerXY runs.
     */
    private int cornerX;
    private float downX, touchX;
    private Bitmap curBitmap, nextBitmap;
    private final Scroller scroller;
    private final Paint shadowPaint = new Paint();

    /**
     * Size is given up front. onSizeChanged overwrites it once the view is laid out.
     */
    public Pager(Context context, int screenWidth, int screenHeight) {
        super(context);
        width = screenWidth;
        height = screenHeight;
        scroller = new Scroller(context);
    }

    /**
     * Width and height stay 0 until the first layout.
     */
    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setBitmaps(Bitmap current, Bitmap next) {
        curBitmap = current;
        nextBitmap = next;
    }

    /** Picks the side (left or right corner) the touch starts from. */
    public void calcCornerXY(float x, float y) {
        // The exact middle counts as left, so x equal to width/2 turns back.
        cornerX = x <= width / 2f ? 0 : width;
    }

    /** True when the drag starts from the left half, i.e. it turns back to the previous page. */
    public boolean DragToRight() {
        return cornerX == 0;
    }

    /** Whether the drag has gone far enough for the page to turn. */
    public boolean canDragOver() {
        // With a width of 1080, the drag must go beyond 108 px.
        return Math.abs(touchX - downX) > width / 10f;
    }

    /** Ends a running turn at once and leaves the next bitmap showing. */
    public void abortAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Jumps to where a finished turn ends: one full width past the down point.
        touchX = downX + (cornerX == 0 ? width : -width);
    }

    public boolean doTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for both the drag distance and the page offset.
                downX = touchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (canDragOver()) {
                    float target = downX + (cornerX == 0 ? width : -width);
                    // Animates over 600 ms. For example, with down at 900, up at 600 and width
                    // 1080, the target is -180 and dx is -780.
                    scroller.startScroll((int) touchX, 0, (int) (target - touchX), 0, 600);
                } else {
                    // A drag that is too short snaps back at once, with no animation.
                    touchX = downX;
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            touchX = scroller.getCurrX();
            // Keeps redrawing until the scroller finishes, because drawing calls computeScroll on
            // every frame.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Turning back, the previous page (next bitmap) slides in from the left over the current
        // one; turning forward, the current page slides off to the left over the next one.
        boolean back = cornerX == 0;
        Bitmap under = back ? curBitmap : nextBitmap;
        Bitmap over = back ? nextBitmap : curBitmap;
        // Clamped to [-width, 0]. Forward, a 300 px left drag gives -300. Back, the page starts at
        // -width and rises as the finger drags right.
        float left = Math.max(-width, Math.min(0, touchX - downX - (back ? width : 0)));
        if (under != null) {
            canvas.drawBitmap(under, 0, 0, null);
        }
        if (over != null) {
            canvas.drawBitmap(over, left, 0, null);
        }
        // The shadow sits just right of the over page's right edge.
        drawShadow(canvas, left + width);
    }

    private void drawShadow(Canvas canvas, float x) {
        // No shadow when the edge is at or beyond either side of the screen.
        if (x <= 0 || x >= width) {
            return;
        }
        // Fades from 40% black to transparent across the strip.
        shadowPaint.setShader(new LinearGradient(x, 0, x + SHADOW, 0, 0x66000000, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, x + SHADOW, height, shadowPaint);
    }
}
