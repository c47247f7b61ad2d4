/*
 * Shows a fixed list of guide views in a ViewPager. Each page's view is used as its own key:
 * instantiateItem adds it to the pager and destroyItem removes it again.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The guide pages: one ready-made view per page.
 */
public class IntroducePageAdapter extends PagerAdapter {

    private Context context;

    private List<View> views;

    public IntroducePageAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent. destroyItem removing it is what lets a page be shown
        // again later.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem for this position.
        container.removeView((View) object);
    }
}
