/*
 * Shows the user's contracts in one container by swapping between a list fragment and a detail
 * fragment. Choosing a contract in the list slides the detail in from the right, and the detail's
 * back button slides the list back in from the left. Both fragments are created once and reused,
 * and their listeners are set again on each switch. No transaction goes on the back stack, so the
 * system back key leaves the activity.
 */
package com.belrelix.pay.instalments.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrelix.commonlibrary.commonbase.BaseFragmentActivity;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.home.fragment.MyContractDetailFragment;
import com.belrelix.pay.home.fragment.MyContractListFragment;
import com.belrelix.pay.instalments.model.PayModel;
import com.umeng.analytics.MobclickAgent;

/**
 *我的合同
 */
public class MyContractActivity extends BaseFragmentActivity {
    private MyContractListFragment contractListFragment;//合同列表
    private MyContractDetailFragment contractDetailFragment;//合同详情

    /**
     * Animation modes for switchFragment: RIGHTIN and LEFTIN pick slide animations, and any other
     * value, such as NOANIMATION, uses none.
     */
    private final int NOANIMATION = 0;
    private final int RIGHTIN = 1;
    private final int LEFTIN = 2;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycontract);

        toContractListFragment(NOANIMATION);
    }


    /**
     * 转到合同列表
     */
    private void toContractListFragment(int mode) {
        if (contractListFragment == null) {
            contractListFragment = new MyContractListFragment();
        }
        // The list fragment's close button triggers the activity's back handling, and its item
        // callback opens the detail.
        contractListFragment.setContractButtonListener(new MyContractListFragment.ContractButtonListener() {
            //合同列表标题栏关闭按钮
            @Override
            public void BackPressed() {
                MyContractActivity.this.onBackPressed();
            }

            //选择一份合同后跳转到合同详情界面
            @Override
            public void toDetailFragment(PayModel payModel) {
                toContractDetailFragment(payModel, RIGHTIN);
            }
        });

        switchFragment(contractListFragment, mode);
    }


    /**
     * 转到合同详情
     */
    private void toContractDetailFragment(PayModel payModel, int mode) {
        // A null contract shows a "合同不存在" toast and keeps the list on screen.
        if (payModel != null) {
            if (contractDetailFragment == null) {
                contractDetailFragment = new MyContractDetailFragment();
                //合同详情标题栏返回按钮
                contractDetailFragment.setConDetailButtonListener(new MyContractDetailFragment.ConDetailButtonListener() {
                    @Override
                    public void BackClicked() {
                        toContractListFragment(LEFTIN);
                    }
                });
            }
            //将选择合同传递过去
            contractDetailFragment.setPayModel(payModel);
            switchFragment(contractDetailFragment, RIGHTIN);
        } else {
            ToastTools.showToast("合同不存在");
        }
    }

    /**
     * fragment切换
     *
     * @param targetFragment 目标Fragment
     */
    private void switchFragment(Fragment targetFragment, int mode) {

        // replace removes whatever fragment is in fl_container; without addToBackStack the old
        // fragment cannot be restored by the back key.
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The two checks are exclusive, so at most one animation pair is set per transaction.
        if(mode==RIGHTIN) {
            ft.setCustomAnimations(R.anim.translate_right_enter,R.anim.translate_left_exit);
        }
        if(mode==LEFTIN){
            ft.setCustomAnimations(R.anim.translate_left_enter,R.anim.translate_right_exit);
        }

        ft.replace(R.id.fl_container, targetFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyContractActivity"); // 统计页面
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("MyContractActivity");
        super.onPause();
    }
}
