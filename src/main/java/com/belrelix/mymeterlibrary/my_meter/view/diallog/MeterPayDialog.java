/*
 * A themed dialog that shows a meter reading and a payment amount. Its cancel image closes it, and
 * its commit text forwards clicks to the listener the caller supplies. Views are bound only in
 * onCreate, which runs on the first show, so setContent works only after the dialog has been
 * shown.
 */
package com.belrelix.mymeterlibrary.my_meter.view.diallog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.mymeterlibrary.R;

public class MeterPayDialog extends Dialog {

    Context context;


    ImageView iv_pay_dialog_cancel;//取消
    TextView tv_commit_pay;//开始缴纳
    TextView tv_meter_num;//度数
    TextView tv_meter_money;//费用

    /**
     * Attached as-is to the commit text. The dialog does not close itself when that click happens.
     */
    View.OnClickListener payListener;

    public MeterPayDialog(Context context, int theme, View.OnClickListener payListener) {
        super(context,theme);
        this.context = context;
        this.payListener = payListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meter_pay);
        iv_pay_dialog_cancel = (ImageView) findViewById(R.id.iv_pay_dialog_cancel);
        tv_commit_pay = (TextView) findViewById(R.id.tv_commit_pay);
        tv_meter_num = (TextView) findViewById(R.id.tv_meter_num);
        tv_meter_money = (TextView) findViewById(R.id.tv_meter_money);
        iv_pay_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDismiss();
            }
        });
        tv_commit_pay.setOnClickListener(payListener);
    }

    /**
     * Any exception from dismiss is caught and ignored, so callers such as DialogHelper never see
     * it.
     */
    public void dialogDismiss() {
        try {
            dismiss();
        }catch (Exception e){

        }
    }


    /**
     * Example: meterNum "12.5" is shown as "12.5kwh(度)", and payMoney is shown unchanged. Calling
     * this before onCreate fails because the text views are still null.
     */
    public void setContent(String meterNum,String payMoney) {
        tv_meter_num.setText(meterNum+"kwh(度)");
        tv_meter_money.setText(payMoney);
    }

}
