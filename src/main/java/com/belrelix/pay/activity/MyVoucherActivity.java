/*
 * Hosts the voucher fragment and the expired-voucher fragment in one container, swapping them with
 * replace transactions. Both fragments are created on first use and reused. The voucher screen's
 * back button finishes the activity and its check button opens the expired list with a right-in
 * slide; the expired list's back button returns with a left-in slide.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrelix.pay.R;
import com.belrelix.pay.fragment.MyOverDueVoucherFragment;
import com.belrelix.pay.fragment.MyVoucherFragment;

public class MyVoucherActivity extends BaseFragmentActivity {

    private MyVoucherFragment voucherFragment;
    private MyOverDueVoucherFragment overDueVoucherFragment;
    private FragmentManager fragmentManager;

    /**
     * Animation codes for switchFragment; NOANIMATION matches neither branch, so the first display
     * uses the default transition.
     */
    private final int NOANIMATION = 0;
    private final int RIGHTIN = 1;
    private final int LEFTIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvoucher);
        toVoucherFragment(NOANIMATION);

    }

    /**
     * 功能：切换至主Fragment
     * @param code 加载动画
     */
    private void toVoucherFragment(int code) {
        if (voucherFragment == null) {
            voucherFragment = new MyVoucherFragment();
        }
        // Set on every switch, so the reused fragment always holds a listener bound to this
        // activity.
        voucherFragment.setVoucherButtonClickListener(new MyVoucherFragment.VoucherButtonClickListener() {
            @Override
            public void BackClicked() {
                // Finishes outright instead of popping a fragment, since no switch is added to the
                // back stack.
                finish();
            }

            @Override
            public void CheckClicked() {
                toOverDueFragment();
            }
        });
        switchFragment(voucherFragment, code);
    }

    /**
     * 功能：切换到过期Fragment
     *
     */
    private void toOverDueFragment() {
        if (overDueVoucherFragment == null) {
            overDueVoucherFragment = new MyOverDueVoucherFragment();
        }
        // Re-set each time for the same reason as the voucher fragment's listener.
        overDueVoucherFragment.setOverDueButtonClickListener(new MyOverDueVoucherFragment.OverDueButtonClickListener() {
            @Override
            public void BackClicked() {
                toVoucherFragment(LEFTIN);
            }
        });
        switchFragment(overDueVoucherFragment, RIGHTIN);

    }

    /**
     * @param fragment
     * @param code     加载动画的类型
     */
    private void switchFragment(Fragment fragment, int code) {
        // replace swaps out whatever is in fl_container; a plain commit must run before the
        // activity saves its state, or it throws.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (code == RIGHTIN) {
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_enter, R.anim.translate_left_exit);
        }
        if (code == LEFTIN) {
            fragmentTransaction.setCustomAnimations(R.anim.translate_left_enter, R.anim.translate_right_exit);
        }
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

}
