// Stand-in for VuDroid's PdfContext: opens a PDF file (through pdfbox).
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PdfContext {
    public PdfDocument openDocument(String path) {
        try {
            return new PdfDocument(PDDocument.load(new File(path)));
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + path, e);
        }
    }
}
