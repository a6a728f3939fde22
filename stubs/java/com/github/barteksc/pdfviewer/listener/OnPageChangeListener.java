// Stand-in for AndroidPdfViewer's OnPageChangeListener: page is one-based.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
