/*
 * Runs a one-minute countdown that ticks once a second. Each tick writes the remaining whole
 * seconds followed by 秒 onto a button, and the listener's onTimerStop is called when time runs
 * out. It does nothing until CountDownTimer.start() is called.
 */
package com.belrelix.pay.timer;

import android.os.CountDownTimer;
import android.widget.Button;

import com.belrelix.pay.interfaces.OnDownTimerListener;

public class CallSecurityCountDownTimer extends CountDownTimer{

    private OnDownTimerListener onDownTimerListener;
    public Button mButton;

    public CallSecurityCountDownTimer(OnDownTimerListener onDownTimerListener,Button button) {

        //60000ms = 60s = 1min,1000表示1s
        super(60000,1000);

        this.onDownTimerListener = onDownTimerListener;
        this.mButton = button;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mButton != null) {
            // Integer division drops the fraction, so 59500 ms left shows as "59秒".
            mButton.setText(millisUntilFinished/1000+"秒");
        }
    }

    @Override
    public void onFinish() {
        // The listener is used without a null check, so it must be non-null when the minute ends.
        onDownTimerListener.onTimerStop();
    }
}
