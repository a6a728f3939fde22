// Stand-in for VuDroid's PdfPage: renders a normalised slice of one page with pdfbox, scaled to fit
// width x height with the page's aspect ratio kept, into an Android Bitmap.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfPage {
    private final PDPage page;
    private final PDFRenderer renderer;
    private final int index;

    PdfPage(PDPage page, PDFRenderer renderer, int index) {
        this.page = page;
        this.renderer = renderer;
        this.index = index;
    }

    public Bitmap renderBitmap(int width, int height, RectF slice) {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        float pageW = (turned ? box.getHeight() : box.getWidth()) * slice.width();
        float pageH = (turned ? box.getWidth() : box.getHeight()) * slice.height();
        // One scale serves both axes, so the bitmap can be narrower or shorter than width x
        // height, where VuDroid's PdfPage always returns exactly width x height.
        float scale = Math.min(width / pageW, height / pageH);
        try {
            BufferedImage full = renderer.renderImage(index, scale);
            int x = Math.round(slice.left * full.getWidth());
            int y = Math.round(slice.top * full.getHeight());
            int w = Math.max(1, Math.min(full.getWidth() - x, Math.round(slice.width() * full.getWidth())));
            int h = Math.max(1, Math.min(full.getHeight() - y, Math.round(slice.height() * full.getHeight())));
            int[] pixels = full.getRGB(x, y, w, h, null, 0, w);
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new RuntimeException("cannot render page " + index, e);
        }
    }
}
