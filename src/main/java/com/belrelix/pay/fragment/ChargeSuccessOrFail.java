/*
 * Shows the result of a payment: a tip text and, for a failed payment, a failure message in a
 * different colour. The success flag and the tip come from the constructor and setTips. Both are
 * written to the saved state and read back in onCreate when the fragment is recreated, before
 * onCreateView applies them through initData.
 */
package com.belrelix.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.pay.R;

public class ChargeSuccessOrFail extends Fragment {
    private boolean ISSUCCESS = true;
    private TextView tv_chargeState;
    private TextView tv_tips;
    private String tips = "支付失败原因将以短信形式通知给您,请注意查收";

    public ChargeSuccessOrFail(){

    }

    /**
     * When the system recreates this fragment it uses the empty constructor; onCreate then reads
     * the flag back from the saved state.
     */
    @SuppressLint("ValidFragment")
    public ChargeSuccessOrFail(boolean IsSuccess) {
        this.ISSUCCESS = IsSuccess;

    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "isSuccess" and "tips" keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Saved values replace whatever the constructor and setTips set. If no tips key was
            // saved, getString yields null and the tip view shows nothing.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_successorfail, null);
        tv_chargeState = (TextView) view.findViewById(R.id.tv_chargeState);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        initData();
        return view;
    }

    private void initData() {
        tv_tips.setText(tips);
        // A success changes nothing here, so the state text and its colour come from the layout.
        if (!ISSUCCESS) {
            tv_chargeState.setText("支付失败");
            tv_chargeState.setTextColor(getResources().getColor(R.color.data_text));
        }
    }
}
