// Stand-in for VuDroid's PdfDocument: page count and zero-based page access of a pdfbox document.
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    private final PDDocument document;
    private final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        renderer = new PDFRenderer(document);
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public PdfPage getPage(int index) {
        return new PdfPage(document.getPage(index), renderer, index);
    }
}
