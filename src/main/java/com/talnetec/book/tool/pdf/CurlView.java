/*
 * Shows one page at a time, taken from a PageProvider that fills a shared CurlPage with a bitmap
 * and a colour. onDraw asks the provider to render only when the index or the view size differs
 * from the last render, then paints the colour and centres the bitmap. A horizontal swipe longer
 * than an eighth of the width goes through setCurrentIndex, which clamps the index, notifies the
 * listener and redraws. setPageProvider clears the render cache so the new provider paints from
 * scratch.
 */
package com.talnetec.book.tool.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Page view: asks its PageProvider for the page count and for the current page's bitmap, and
 * draws it. A horizontal swipe turns the page; the index is zero-based.
 */
public class CurlView extends View {
    private PageProvider pageProvider;
    private PageChangeListener pageChangeListener;
    private final CurlPage page = new CurlPage();
    private final Rect dst = new Rect();
    private int currentIndex;
    /** Index and size the page texture was rendered for; -1 when it has to be rendered again. */
    private int renderedIndex = -1, renderedWidth, renderedHeight;
    private float downX;

    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    public interface PageChangeListener {
        void currentPage(int index);
    }

    public CurlView(Context context) {
        super(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        // Makes onDraw ask the new provider for the page even when the index and size are
        // unchanged.
        renderedIndex = -1;
        invalidate();
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /** Moves to the page, kept within 0..count-1. */
    public void setCurrentIndex(int index) {
        int count = pageProvider == null ? 0 : pageProvider.getPageCount();
        // With no provider the count is 0, so min gives -1 and max lifts it to 0. With 5 pages,
        // index 7 becomes 4.
        currentIndex = Math.max(0, Math.min(index, count - 1));
        if (pageChangeListener != null && pageProvider != null) {
            pageChangeListener.currentPage(currentIndex);
        }
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        if (pageProvider == null || pageProvider.getPageCount() == 0 || width == 0 || height == 0) {
            return;
        }
        // Rendering is skipped while the index, width and height all match the last render, so
        // ordinary redraws reuse the same bitmap.
        if (renderedIndex != currentIndex || renderedWidth != width || renderedHeight != height) {
            pageProvider.updatePage(page, width, height, currentIndex);
            renderedIndex = currentIndex;
            renderedWidth = width;
            renderedHeight = height;
        }
        canvas.drawColor(page.getColor(CurlPage.SIDE_FRONT));
        Bitmap texture = page.getTexture(CurlPage.SIDE_FRONT);
        if (texture != null) {
            // Fitted into the view, keeping the page's aspect ratio.
            float scale = Math.min((float) width / texture.getWidth(), (float) height / texture.getHeight());
            int w = (int) (texture.getWidth() * scale), h = (int) (texture.getHeight() * scale);
            // For a 1080x1920 view and a 600x800 bitmap, scale is min(1.8, 2.4) = 1.8, which gives
            // 1080x1440 centred with 240 px above and below.
            dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            canvas.drawBitmap(texture, null, dst, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A move counts as a swipe only past one eighth of the width, for example 100 px
                // on an 800 px view; a shorter move is treated as a click.
                if (Math.abs(dx) > getWidth() / 8f) {
                    // Moving left (dx < 0) goes to the next page; a target outside the page range
                    // is ignored rather than clamped.
                    int index = currentIndex + (dx < 0 ? 1 : -1);
                    if (pageProvider != null && index >= 0 && index < pageProvider.getPageCount()) {
                        setCurrentIndex(index);
                    }
                } else {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
