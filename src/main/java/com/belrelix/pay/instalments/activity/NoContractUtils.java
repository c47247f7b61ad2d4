/*
 * Builds the placeholder shown when the user has no contract: a two-page image pager with a dot
 * indicator and an apply button, inflated into the given ViewGroup by the constructor. disPlay
 * makes it visible and creates fresh pages through the host fragment's child fragment manager.
 * hide detaches the adapter and listeners and drops the pages. The ISAPPLYED flag, set through its
 * setter, decides whether the apply button opens ApplyActivity or only shows a waiting toast.
 */
package com.belrelix.pay.instalments.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.loginlibrary.login.activity.ApplyActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.instalments.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.instalments.fragment.NoContractFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：无合同展示界面
 */

public class NoContractUtils {
    /*当前用户是否已经提交过申请*/
    private boolean ISAPPLYED = false;

    private TextView tv_left;

    private TextView tv_right;

    private Button btn_apply;

    /**
     * Context for starting ApplyActivity and recording the apply event.
     */
    private Activity mActivity;
    /**
     * Host fragment; its child fragment manager owns the pager's pages.
     */
    private Fragment mFragment;

    private List<Fragment> fragments;
    private ViewPager viewPager;
    private RelativeLayout rl_positionPoint;
    private PagerAdapter mPagerAdapter;


    /**
     * Inflates the placeholder, wires the apply button and adds the view to viewGroup at full
     * size, centred.
     */
    public NoContractUtils(Activity activity, ViewGroup viewGroup, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        View noContractView = View.inflate(activity, R.layout.util_nocontract, null);
        viewPager = (ViewPager) noContractView.findViewById(R.id.viewPager);
        rl_positionPoint = (RelativeLayout) noContractView.findViewById(R.id.rl_positionPoint);
        tv_left = (TextView) noContractView.findViewById(R.id.tv_left);
        tv_right = (TextView) noContractView.findViewById(R.id.tv_right);
        btn_apply = (Button) noContractView.findViewById(R.id.btn_apply);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An earlier submission only shows the waiting toast; otherwise the apply event is
                // recorded and ApplyActivity is started.
                if (NoContractUtils.this.ISAPPLYED) {
                    ToastTools.showToast("您已提交过申请，请耐心等待");
                } else {
                    //统计事件 申请
                    EventUtils.apply(NoContractUtils.this.mActivity, 1);
                    Intent intent = new Intent(NoContractUtils.this.mActivity, ApplyActivity.class);
                    NoContractUtils.this.mActivity.startActivity(intent);
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewGroup.addView(noContractView, layoutParams);
    }

    /**
     * 设置是否提交过申请
     *
     * @param isApplyed true 提交过申请   false 未提交过申请
     */
    public void ISAPPLYED(boolean isApplyed) {
        // Read on every click, so changing it later takes effect without rebuilding the view.
        ISAPPLYED = isApplyed;
    }


    /**
     * 显示自己
     */
    public void disPlay() {
        //将所有控件XXX.setVisibility(View.VISIBLE)
        btn_apply.setVisibility(View.VISIBLE);
        rl_positionPoint.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        fragments = new ArrayList<Fragment>();

        // Index 0 gets the left image and index 1 the right one, matching tv_left and tv_right in
        // updateDotStatus.
        for (int i = 0; i < 2; i++) {
            Fragment fragment = new NoContractFragment(i == 0 ? R.mipmap.nocontract_left_image : R.mipmap.nocontract_right_image);
            fragments.add(fragment);
        }

        // Uses the child manager because the pages are nested inside mFragment rather than added
        // to the activity.
        mPagerAdapter = new ViewPagerFragmentAdapter(mFragment.getChildFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();

        // Clearing listeners first means repeated disPlay calls register only one listener; the
        // dots are reset to page 0 to match the new adapter.
        viewPager.clearOnPageChangeListeners();
        updateDotStatus(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDotStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateDotStatus(int position) {
        // The enabled state marks the current page's dot, e.g. page 1 enables only tv_right.
        tv_left.setEnabled(position == 0);
        tv_right.setEnabled(position == 1);
    }

    /**
     * 是否正在显示
     *
     * @return true 正在显示 false 没有显示
     */
    public boolean isDisplaying() {
        // Uses the dot row's visibility as the display flag, which disPlay and hide set together
        // with the pager.
        return rl_positionPoint != null && rl_positionPoint.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏自己
     */
    public void hide() {
        //将所有控件XXX.setVisibility(View.GONE)
        if (btn_apply != null) {
            btn_apply.setVisibility(View.GONE);
        }
        if (rl_positionPoint != null) {
            rl_positionPoint.setVisibility(View.GONE);
        }
        if (viewPager != null) {
            // The adapter and listeners are detached before hiding; the page list is cleared
            // below, so the next disPlay builds new fragments.
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.setVisibility(View.GONE);
            
        }

        this.mPagerAdapter = null;

        if (fragments != null) {
            fragments.clear();
        }
    }
}
