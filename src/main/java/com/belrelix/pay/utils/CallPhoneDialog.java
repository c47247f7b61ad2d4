/*
 * A small confirm dialog. onCreate wires both buttons to the dialog itself, and onClick closes the
 * dialog on any tap before deciding whether to notify. The listener is optional and is read at
 * click time, so it may be set before or after the dialog is shown.
 */
package com.belrelix.pay.utils;

import android.content.Context;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belrelix.pay.R;

/**
 * Asks before calling customer service: "cancel" closes it, "call" closes it and tells the listener.
 */
public class CallPhoneDialog extends Dialog implements View.OnClickListener {

    private ConfirmClickedListener confirmClickedListener;

    public CallPhoneDialog(Context context) {
        // Uses the app's DialogTheme style rather than the default dialog look.
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_phone);
        findViewById(R.id.negative_btn).setOnClickListener(this);
        findViewById(R.id.positive_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means both buttons close the dialog, and the listener runs only once
        // the dialog is gone.
        dismiss();
        if (v.getId() == R.id.positive_btn && confirmClickedListener != null) {
            confirmClickedListener.confirmClicked();
        }
    }

    public void setConfirmClickedListener(ConfirmClickedListener listener) {
        this.confirmClickedListener = listener;
    }

    public interface ConfirmClickedListener {
        void confirmClicked();
    }
}
