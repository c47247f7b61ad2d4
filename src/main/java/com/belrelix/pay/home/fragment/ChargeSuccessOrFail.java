/*
 * Shows the result of a charge. initData always writes the tips text. For a failure it also
 * replaces the state text with a failure message and the data_text color; for a success it leaves
 * the layout's own state text. The success flag and tips go into the saved state and are read back
 * in onCreate, so a recreated instance shows the same result.
 */
package com.belrelix.pay.home.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 展示充值的状态
 */
public class ChargeSuccessOrFail extends Fragment {
    /**
     * Defaults to success. The one-argument constructor changes it; an instance the system
     * recreates through the empty constructor gets it and the tips back from its saved state.
     */
    private boolean ISSUCCESS = true;
    private String tips = "支付失败原因将以短信形式通知给您,请注意查收";

    private TextView tv_chargeState;
    private TextView tv_tips;

    public ChargeSuccessOrFail() {
    }

    @SuppressLint("ValidFragment")
    public ChargeSuccessOrFail(boolean IsSuccess) {
        this.ISSUCCESS = IsSuccess;
    }

    /**
     * Only takes effect if called before onCreateView, since initData reads tips once when the
     * view is built.
     */
    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "isSuccess" and "tips" keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            ISSUCCESS = savedInstanceState.getBoolean("isSuccess");
            tips = savedInstanceState.getString("tips");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSuccess", ISSUCCESS);
        outState.putString("tips", tips);
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both text views are looked up before initData runs, because initData writes into them.
        View view = inflater.inflate(R.layout.fragment_successorfail, null);
        tv_chargeState = (TextView) view.findViewById(R.id.tv_chargeState);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChargeSuccessOrFail");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ChargeSuccessOrFail");
        super.onPause();
    }

    private void initData() {
        tv_tips.setText(tips);
        // The success path changes nothing here, so the state label keeps whatever the layout
        // defines.
        if (!ISSUCCESS) {
            tv_chargeState.setText("支付失败");
            tv_chargeState.setTextColor(getResources().getColor(R.color.data_text));
        }
    }
}
