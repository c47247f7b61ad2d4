/*
 * Shows the cash-voucher list and, on request, the expired-voucher list, swapped in one
 * fl_container. The list's back button finishes the activity, and its check button opens the
 * expired list with a right-in slide. The expired list's back button returns to the list with a
 * left-in slide. Both fragments are cached and reused, and their listeners are reattached on each
 * switch.
 */
package com.belrelix.pay.instalments.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrelix.commonlibrary.commonbase.BaseFragmentActivity;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.fragment.MyOverDueVoucherFragment;
import com.belrelix.pay.home.fragment.MyVoucherFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的现金券
 */
public class MyVoucherActivity extends BaseFragmentActivity {
    private MyVoucherFragment voucherFragment;//现金券列表
    private MyOverDueVoucherFragment overDueVoucherFragment;//过期现金券

    private final int NOANIMATION = 0;
    private final int RIGHTIN = 1;
    private final int LEFTIN = 2;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvoucher);

        toVoucherFragment(NOANIMATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyVoucherActivity"); // 统计页面
    }

    /**
     * 转到现金券列表
     */
    private void toVoucherFragment(int mode) {
        if (voucherFragment == null) {
            voucherFragment = new MyVoucherFragment();
        }
        voucherFragment.setVoucherButtonClickListener(new MyVoucherFragment.VoucherButtonClickListener() {

            @Override
            public void BackClicked() {
                finish();
            }

            @Override
            public void CheckClicked() {
                toOverDueFragment();
            }
        });
        switchFragment(voucherFragment, mode);
    }

    /**
     * 转到过期现金券
     */
    private void toOverDueFragment() {
        // Records the event for opening expired vouchers before switching.
        EventUtils.myVoucherOverDue(MyVoucherActivity.this);
        if (overDueVoucherFragment == null) {
            overDueVoucherFragment = new MyOverDueVoucherFragment();
        }
        overDueVoucherFragment.setOverDueButtonClickListener(new MyOverDueVoucherFragment.OverDueButtonClickListener() {
            @Override
            public void BackClicked() {
                // Returns to the cached list fragment rather than creating a new one.
                toVoucherFragment(LEFTIN);
            }


        });
        switchFragment(overDueVoucherFragment, RIGHTIN);
    }

    /**
     * fragment切换
     *
     * @param targetFragment 目标Fragment
     * @param mode           切换类型
     */
    private void switchFragment(Fragment targetFragment, int mode) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mode == RIGHTIN) {
            ft.setCustomAnimations(R.anim.translate_right_enter, R.anim.translate_left_exit);
        }
        if (mode == LEFTIN) {
            ft.setCustomAnimations(R.anim.translate_left_enter, R.anim.translate_right_exit);
        }
        // Not added to the back stack, so the system back key exits the activity instead of
        // returning to the list.
        ft.replace(R.id.fl_container, targetFragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("MyVoucherActivity");
        super.onPause();
    }
}
