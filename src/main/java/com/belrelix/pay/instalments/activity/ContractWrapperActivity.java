/*
 * Hosts the contract detail fragment for the PayModel passed as the serializable extra "paymodel",
 * using this screen's own title bar set to "合同详情". The fragment's own title is hidden so only one
 * title shows, and the back button simply finishes the activity.
 */
package com.belrelix.pay.instalments.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseFragmentActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.home.fragment.MyContractDetailFragment;
import com.belrelix.pay.instalments.model.PayModel;

/**
 * 文件描述：显示合同详情
 */
public class ContractWrapperActivity extends BaseFragmentActivity{
    private FrameLayout flActivityWrappper;
    private PayModel paymodel;

    private final static String FRAGMENT_TAG = "contract_detail_fragment";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_wrapper);
        ((TextView) findViewById(R.id.title_tv)).setText("合同详情");
        flActivityWrappper = (FrameLayout) findViewById(R.id.fl_activity_wrappper);

        MyContractDetailFragment myContractDetailFragment = new MyContractDetailFragment();

        // A missing extra gives null, which is passed to the fragment unchanged.
        paymodel = (PayModel) getIntent().getSerializableExtra("paymodel");
        myContractDetailFragment.setPayModel(paymodel);
        myContractDetailFragment.hideTitle(true);

        // Replaces under a fixed tag; commitAllowingStateLoss commits even if the activity state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_wrappper, myContractDetailFragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public void click$Back(View v) {
        finish();
    }
}
