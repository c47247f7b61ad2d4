/*
 * Shows one rendered PDF page. When both the PdfModel and LoadPdf were given, onCreateView renders
 * a bitmap through LoadPdf. It puts the bitmap into a MatrixImageView, whose moving events go to
 * the AlbumViewPager set beforehand. The bitmap is recycled in onDestroy.
 */
package com.belrelix.pay.home.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.commonlibrary.commonwidget.customizeview.AlbumViewPager;
import com.belrelix.commonlibrary.commonwidget.customizeview.MatrixImageView;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.PdfModel;
import com.belrelix.pay.utils.LoadPdf;

public class ImageFragment extends Fragment {

    private MatrixImageView imageView;
    private AlbumViewPager albumViewPager;
    private PdfModel pdfModel;
    private LoadPdf loadPdf;
    private Bitmap bitmap;

    public ImageFragment() {
    }

    @SuppressLint("ValidFragment")
    public ImageFragment(PdfModel pdfModel, LoadPdf loadPdf) {
        this.pdfModel = pdfModel;
        this.loadPdf = loadPdf;
    }

    /**
     * Must be called before onCreateView, because the pager is handed to the image view only when
     * the view is built.
     */
    public void setAlbumViewPager(AlbumViewPager albumViewPager) {
        this.albumViewPager = albumViewPager;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_layout, null);
        imageView = (MatrixImageView) view.findViewById(R.id.pdfView);
        if (loadPdf != null && pdfModel != null) {
            bitmap = loadPdf.loadPdf(pdfModel);
        }
        imageView.setOnMovingListener(albumViewPager);
        // An instance built by the empty constructor keeps bitmap null, so the image view is given
        // a null bitmap and shows no page.
        imageView.setImageBitmap(bitmap);
        return view;
    }

    @Override
    public void onDestroy() {
        // After recycle the bitmap can no longer be drawn, so this waits until the fragment is
        // destroyed.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
