/*
 * Shows a dialog built from the dialog_sublet layout, with a charge button and a cancel icon, and
 * handles both clicks itself. The constructor flag decides whether the button starts usable or
 * already in its disabled state, and subleted() moves it to that state later. A click on the
 * button reaches the registered ChargeListener only while the button text still equals the literal
 * checked in onClick.
 */
package com.belrelix.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belrelix.pay.R;

public class SubletDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private Button btn_charge;
    private ImageView iv_cancel;
    /**
     * Read only in onCreate, so changing it after creation has no effect on the button.
     */
    private boolean ISSUBLETED = false;
    public SubletDialog(Context context , boolean issublet) {
        super(context, R.style.DialogTheme);
        mContext = context;
        ISSUBLETED = issublet;
    }

    public SubletDialog(Context context) {
        this(context,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sublet);
        btn_charge = (Button) findViewById(R.id.btn_charge);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        btn_charge.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        // Starting in the disabled state also replaces the label, so onClick's text check could
        // not pass even if the button were enabled again.
        if(ISSUBLETED){
            btn_charge.setText("已发起转租");
            btn_charge.setEnabled(false);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_charge:
                // The callback is gated by comparing the CharSequence from getText() to the
                // literal, not by the enabled state. With no listener set, the click does nothing.
                if(btn_charge.getText().equals("发起转租")){
                    if (mChargeListener != null) {
                        mChargeListener.onChargeClicked();
                    }
                }
                break;
            case R.id.iv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * btn_charge is assigned in onCreate, so this needs the dialog to have been created first;
     * otherwise the field is still null.
     */
    public void subleted(){
        btn_charge.setEnabled(false);
        btn_charge.setText("已发起转租");
    }

    private SubletDialog.ChargeListener mChargeListener;

    public void setChargeListener(SubletDialog.ChargeListener chargeListener) {
        this.mChargeListener = chargeListener;
    }
    public interface ChargeListener {
        void onChargeClicked();
    }


}
