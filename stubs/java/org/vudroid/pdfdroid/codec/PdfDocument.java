/*
 * Stand-in for vudroid's PDF document (org.vudroid.pdfdroid.codec.PdfDocument), written from this
 * project's callers (LoadPdf). It reads the page count from the file: the page objects
 * ("/Type /Page") it holds, or, when they sit in compressed object streams, the largest "/Count" of
 * its page tree ("/Type /Pages"). Its pages are plain (see PdfPage).
 */
package org.vudroid.pdfdroid.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfDocument {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");

    private final int pageCount;

    PdfDocument(String fileName) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new RuntimeException("cannot open PDF " + fileName, e);
        }
        int pages = 0;
        // Counts page markers in the raw text instead of parsing the page tree as vudroid's native
        // decoder does.
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            pages++;
        }
        if (pages == 0) {
            for (Matcher m = PAGES_COUNT.matcher(text); m.find(); ) {
                pages = Math.max(pages, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
            }
        }
        pageCount = pages;
    }

    public int getPageCount() {
        return pageCount;
    }

    public PdfPage getPage(int index) {
        return new PdfPage(index);
    }

    /**
     * Frees nothing, unlike vudroid, which releases the native document.
     */
    public void recycle() {
    }
}
