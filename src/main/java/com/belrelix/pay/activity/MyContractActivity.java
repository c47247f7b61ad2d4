/*
 * Hosts the contract list and contract detail fragments in one container, swapping them with
 * replace transactions. Each fragment is created on first use and reused after that. The list
 * fragment asks to go back or open a contract through its listener, and the detail fragment's back
 * button returns to the list with a reverse slide.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrelix.pay.R;
import com.belrelix.pay.fragment.MyContractDetailFragment;
import com.belrelix.pay.fragment.MyContractListFragment;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.ToastTools;

public class MyContractActivity extends BaseFragmentActivity {

    private MyContractListFragment contractListFragment;
    private MyContractDetailFragment contractDetailFragment;
    private FragmentManager fragmentManager;
    /**
     * Animation codes for switchFragment: RIGHTIN slides in from the right, LEFTIN from the left,
     * and NOANIMATION matches neither branch, so the first display uses the default transition.
     */
    private final int NOANIMATION = 0;
    private final int RIGHTIN = 1;
    private final int LEFTIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycontract);
        toContractListFragment(NOANIMATION);
    }

    /**
     * 功能：切换到合同列表Fragment
     *
     * @param code 加载的动画方式
     */
    private void toContractListFragment(int code) {
        if (contractListFragment == null) {
            contractListFragment = new MyContractListFragment();
        }
        // The listener is set again on every switch, replacing the previous one on the reused
        // instance.
        contractListFragment.setContractButtonListener(new MyContractListFragment.ContractButtonListener() {
            @Override
            public void BackPressed() {
                // Delegates to the activity's back handling, which closes the screen because
                // switches are never added to the back stack.
                onBackPressed();
            }

            @Override
            public void toDetailFragment(PayModel payModel) {
                toContractDetailFragment(payModel, RIGHTIN);
            }
        });

        switchFragment(contractListFragment, code);
    }

    /**
     * 功能：切换到合同详情Fragment
     *
     * @param payModel
     * @param code     加载的动画方式
     */
    private void toContractDetailFragment(PayModel payModel, int code) {
        // A null model shows a toast saying the contract does not exist and leaves the current
        // fragment in place.
        if (payModel != null) {
            if (contractDetailFragment == null) {
                contractDetailFragment = new MyContractDetailFragment();
                // Set only when the fragment is created, since the same instance is reused for
                // every contract.
                contractDetailFragment.setConDetailButtonListener(new MyContractDetailFragment.ConDetailButtonListener() {
                    @Override
                    public void BackClicked() {
                        toContractListFragment(LEFTIN);
                    }
                });
            }
            contractDetailFragment.setPayModel(payModel);
            // Detail always enters with the right-in slide.
            switchFragment(contractDetailFragment, RIGHTIN);
        } else {
            ToastTools.showToast("合同不存在");
        }
    }

    private void switchFragment(Fragment fragment, int code) {
        // replace swaps out whatever is in fl_container, and with no back stack entry the system
        // back key leaves the activity rather than returning to the list.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (code == RIGHTIN) {
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_enter, R.anim.translate_left_exit);
        }
        if (code == LEFTIN) {
            fragmentTransaction.setCustomAnimations(R.anim.translate_left_enter, R.anim.translate_right_exit);
        }
        fragmentTransaction.replace(R.id.fl_container, fragment);
        // A plain commit must run before the activity saves its state, or it throws.
        fragmentTransaction.commit();
    }



}
