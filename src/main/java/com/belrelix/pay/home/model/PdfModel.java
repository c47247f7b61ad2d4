/*
 * A plain mutable pair of a PDF path and a page number; until the setters run, src is null and
 * page is 0.
 */
package com.belrelix.pay.home.model;

/**
 * One page of a local PDF file: the file's path and the page number, counted from 1.
 */
public class PdfModel {

    private String src;
    private int page;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
