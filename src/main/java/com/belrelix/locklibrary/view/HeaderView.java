/*
 * Page strip that inflates a ViewPager layout and fills it with caller-supplied views through
 * MyPagerAdapter. setData binds the adapter and CirclePageIndicator, and page changes are observed
 * through the indicator. On each selection the listener receives the page being left, then
 * mIndexPosition moves to the new page, which getPostionView uses to find the current page's
 * ivCircle image.
 */
package com.belrelix.locklibrary.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrelix.locklibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 头部View
 */
public class HeaderView extends LinearLayout {

    // 上下文
    private Context mContext;
    // 获取ViewPager布局
    private View mView;
    // 获取ViewPager
    private ViewPager mViewPager;
    // 获取Adapter
    private MyPagerAdapter mAdapter;

    //标示view视图
    private CirclePageIndicator mIndicator;
    //标示下标
    private int mIndexPosition = 0;

    /**
     * Holds the list from setData and is indexed by mIndexPosition in getPostionView.
     */
    private List<View> mViews = new ArrayList<>();

    public HeaderView(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_viewpager_view, null);
        addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }


    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        // 防止过度滚动
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //显示指示
        mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
    }

    public void setData(List<View> views) {
        mViews = views;
        // With null only mViews is replaced; the pager and indicator keep whatever was bound
        // before.
        if (views != null) {
            mAdapter = new MyPagerAdapter(views);
            mViewPager.setAdapter(mAdapter);

            mIndicator.setViewPager(mViewPager);
            mIndicator.setCurrentItem(0);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //停留上一个
                    if (mListener != null) {
                        // Passes the index of the page being left, not the new one: moving from
                        // page 0 to 2 reports 0, then mIndexPosition becomes 2.
                        mListener.onPageSelected(mIndexPosition);
                    }
                    //改变下标
                    mIndexPosition = position;

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    public ImageView getPostionView() {
        // Casts to ImageView, so the current page's layout must hold an ImageView with id
        // ivCircle.
        return (ImageView) mViews.get(mIndexPosition).findViewById(R.id.ivCircle);
    }

    /**
     * 切换监听
     */
    private PageChangeListener mListener;

    public void setPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    public interface PageChangeListener {
        void onPageSelected(int position);
    }


    public class MyPagerAdapter extends PagerAdapter {

        private List<View> views = null;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each view in the list must be a RoundView, or this cast throws.
            RoundView roundView = (RoundView) views.get(position);
            container.addView(roundView);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

    }

}
