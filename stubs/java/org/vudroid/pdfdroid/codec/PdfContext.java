/*
 * Stand-in for vudroid's PDF codec context (org.vudroid.pdfdroid.codec.PdfContext), written from this
 * project's callers (LoadPdf, CheckPDFActivity). No renderer is rebuilt: it opens a PdfDocument that
 * knows the file's page count and hands out plain pages.
 */
package org.vudroid.pdfdroid.codec;

public class PdfContext {

    public PdfDocument openDocument(String fileName) {
        return new PdfDocument(fileName);
    }
}
