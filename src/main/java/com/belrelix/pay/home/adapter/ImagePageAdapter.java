/*
 * Pages through a PDF's pages with one ImageFragment per page, all sharing the one LoadPdf that
 * renders them. FragmentStatePagerAdapter keeps only nearby fragments and saves the state of the
 * rest, so a new fragment is made each time a page comes back.
 */
package com.belrelix.pay.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrelix.pay.home.fragment.ImageFragment;
import com.belrelix.pay.home.model.PdfModel;
import com.belrelix.pay.utils.LoadPdf;

import java.util.ArrayList;

/**
 * The pages of CheckPDFActivity: one ImageFragment per PDF page, rendered by loadPdf.
 */
public class ImagePageAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<PdfModel> pages;
    private final LoadPdf loadPdf;

    public ImagePageAdapter(FragmentManager fm, ArrayList<PdfModel> pages, LoadPdf loadPdf) {
        super(fm);
        this.pages = pages;
        this.loadPdf = loadPdf;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment, which the pager adds and later destroys as the user
        // moves away.
        return new ImageFragment(pages.get(position), loadPdf);
    }

    /**
     * The list is read live, so changing it needs notifyDataSetChanged on the adapter.
     */
    @Override
    public int getCount() {
        return pages.size();
    }
}
