/*
 * Viewer for local PDF files whose paths arrive in the "pdfPaths" extra. LoadPdf is given the
 * target page size and the paths, and its page models feed an ImagePageAdapter on the pager, which
 * also receives LoadPdf itself. With a null or empty path list a toast is shown and the pager gets
 * no adapter.
 */
package com.belrelix.pay.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.AlbumViewPager;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.ImagePageAdapter;
import com.belrelix.pay.home.model.PdfModel;
import com.belrelix.pay.utils.LoadPdf;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.vudroid.pdfdroid.codec.PdfContext;

/**
 * 查看PDF页面
 */
public class CheckPDFActivity extends FragmentActivity{

    private AlbumViewPager viewPager;//查看大图的ViewPager
    private ArrayList<PdfModel> arrayList;
    private PdfContext pdfContext;
    private LoadPdf loadPdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkpdf);
        WindowManager wm = this.getWindowManager();
         loadPdf = new LoadPdf();
        // Pages are sized to the screen width and to the screen height minus 75 dp converted to
        // pixels; for example, a 1920 px tall screen at density 3 gives 1920 - 225 = 1695 px.
        loadPdf.setWidthAndHeight(wm.getDefaultDisplay().getWidth(),
                (int)(wm.getDefaultDisplay().getHeight()-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,75, getResources().getDisplayMetrics())));
        viewPager = (AlbumViewPager)findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);
        pdfContext = new PdfContext();
        arrayList = new ArrayList<>();
        ArrayList<String> pathArray = getIntent().getStringArrayListExtra("pdfPaths");
        if (pathArray != null && pathArray.size() > 0){
            loadPdf.setDataSource(pathArray);
            // The empty list created above is replaced by LoadPdf's models, and those are what the
            // adapter receives.
            arrayList = loadPdf.getPdfModels();
            viewPager.setAdapter(new ImagePageAdapter(getSupportFragmentManager(), arrayList,loadPdf));
        }else {
            ToastTools.showToast("无电子合同");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CheckPDFActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("CheckPDFActivity");
        super.onPause();
    }


    public void click$Back(View view){
        finish();

    }
}
