/*
 * Shows a two-tab screen of recharge records and shared-cost records. A ViewPager holds the two
 * fragments through an adapter that reads fragmentList for pages and mTitle for titles and count,
 * and the tab strip is bound to the pager afterwards. The help icon opens a web page with an
 * explanatory title, and the back icon closes the screen.
 */
package com.belrelix.mymeterlibrary.my_meter.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.belrelix.commonlibrary.commonhttp.WebViewWithOutClient;
import com.belrelix.commonlibrary.commonwidget.LazyViewPager;
import com.belrelix.commonlibrary.commonwidget.PagerSlidingTabStrip;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.fragment.OrderRecondFragment;
import com.belrelix.mymeterlibrary.my_meter.fragment.PublicOrderRecondFragment;

import java.util.ArrayList;
import java.util.List;

public class MeterHomeActivity extends FragmentActivity implements View.OnClickListener {

    private PagerSlidingTabStrip mTabIndicator;

    private LazyViewPager mViewPager;

    /**
     * The order must match fragmentList: index 0 pairs with OrderRecondFragment and index 1 with
     * PublicOrderRecondFragment.
     */
    public static final String[] mTitle = {"充值记录", "公摊记录"};

    private ImageView iv_help,iv_back;

    /**
     * Filled once in initData and indexed directly by the adapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_meter_home);
        // initView must run first, because initData uses the pager and tab strip that it looks up.
        initView();
        initData();
    }

    private void initView() {
        mViewPager = (LazyViewPager) findViewById(R.id.viewpager);
        mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
        mTabIndicator.setTypeface(null, Typeface.NORMAL);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_help.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        fragmentList.add(new OrderRecondFragment());
        fragmentList.add(new PublicOrderRecondFragment());
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Bound after setAdapter so the strip can read the page count and titles from the adapter.
        mTabIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_help){ //帮助
            // Passes the page address and title as the "url" and "title" extras that the web view
            // screen reads.
            Intent intent = new Intent(MeterHomeActivity.this, WebViewWithOutClient.class);
            intent.putExtra("url", "http://www.meterapp.example/static/faq/FAQ-MeterPublicFee.html");
            intent.putExtra("title", "分摊耗电量计算说明");
            startActivity(intent);
        }
        if (v == iv_back){
            finish();
        }
    }

    class TabViewPagerAdapter extends FragmentPagerAdapter {

        public TabViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from fragmentList but the count comes from mTitle, so both must hold the
            // same number of entries (two), or getItem goes out of range.
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the two-title array for any position.
            return mTitle[position % mTitle.length];
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }
    }
}
