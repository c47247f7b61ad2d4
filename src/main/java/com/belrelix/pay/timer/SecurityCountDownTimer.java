/*
 * Runs the same one-minute, one-second-tick countdown as CallSecurityCountDownTimer. The
 * difference is that the button text puts a prompt before the remaining seconds. onTimerStop is
 * called on the listener when time runs out.
 */
package com.belrelix.pay.timer;

import android.os.CountDownTimer;
import android.widget.Button;

import com.belrelix.pay.interfaces.OnDownTimerListener;

public class SecurityCountDownTimer extends CountDownTimer{

    private OnDownTimerListener onDownTimerListener;

    public Button mButton;

    public SecurityCountDownTimer(OnDownTimerListener onDownTimerListener, Button button) {

        //60000ms = 60s = 1min,1000表示1s
        super(60000,1000);

        this.onDownTimerListener = onDownTimerListener;
        this.mButton = button;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mButton != null) {
            // The text is the prompt, then the truncated seconds, then 秒. For example, 30999 ms
            // left shows 30.
            mButton.setText("请输入验证码" + millisUntilFinished/1000+"秒");
        }
    }

    @Override
    public void onFinish() {
        // A null listener throws here when the countdown finishes.
        onDownTimerListener.onTimerStop();
    }
}
