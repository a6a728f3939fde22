// Stand-in for AndroidPdfViewer's PDFView: shows one page at a time, rendered by pdfbox to the view's width.
// getCurrentPage is zero-based; jumpTo takes a one-based page (clamped); listeners get one-based pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {
    private PDDocument document;
    private PDFRenderer renderer;
    private OnPageChangeListener pageListener;
    private int current;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return current;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public void jumpTo(int page) {
        if (document == null) return;
        current = Math.max(0, Math.min(page - 1, getPageCount() - 1));
        show();
    }

    private void show() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try {
            PDPage page = document.getPage(current);
            float pageWidth = page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
            // Renders one whole page scaled to the view width (a 612-point-wide page in a
            // 1080-pixel view gets a scale of about 1.76), whereas the library scrolls and zooms
            // across all pages.
            BufferedImage img = renderer.renderImage(current, width / pageWidth);
            int w = img.getWidth(), h = img.getHeight();
            setImageBitmap(Bitmap.createBitmap(img.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
        } catch (IOException e) {
            Log.e("PDFView", "cannot render page " + current, e);
        }
        if (pageListener != null) pageListener.onPageChanged(current + 1, getPageCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
        document = null;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean annotations;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotations = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public void load() {
            try {
                // Opens and renders on the caller's thread, whereas the library works in the
                // background; a file that cannot be opened is only logged, and onLoad never fires.
                document = PDDocument.load(file);
            } catch (IOException e) {
                Log.e("PDFView", "cannot open " + file, e);
                return;
            }
            renderer = new PDFRenderer(document);
            final boolean withAnnotations = annotations;
            renderer.setAnnotationsFilter((PDAnnotation a) -> withAnnotations);
            pageListener = onPageChange;
            if (onLoad != null) onLoad.loadComplete(getPageCount());
            jumpTo(defaultPage + 1);
        }
    }
}
