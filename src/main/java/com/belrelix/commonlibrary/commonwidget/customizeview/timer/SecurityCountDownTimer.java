/*
 * A 60-second, one-second-step countdown that writes the remaining seconds onto a button and
 * notifies an OnDownTimerListener when it ends. ISNEWMODEL, off by default, selects between a bare
 * seconds label and a label prefixed with an enter-code prompt.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.timer;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.Button;

import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;

/**
 * 验证码等待计时器
 */

public class SecurityCountDownTimer extends CountDownTimer {

    /**
     * 等待倒计时
     */
    private OnDownTimerListener onDownTimerListener;
    private boolean ISNEWMODEL = false;
    public Button mButton;

    public void setISNEWMODEL(boolean ISNEWMODEL) {
        this.ISNEWMODEL = ISNEWMODEL;
    }

    /**
     * millisInFuture 倒计时的时长，总毫秒数
     * countDownInterval 渐变间隔时间 毫秒
     */
    public SecurityCountDownTimer(OnDownTimerListener onDownTimerListener, Button button) {
        super(60 * 1000, 1000);
        this.onDownTimerListener = onDownTimerListener;
        this.mButton = button;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long l) {
        if (mButton != null) {
            if (ISNEWMODEL) {
                mButton.setText(l / 1000 + "秒");
                // Only the new mode re-enables the button, on a tick reporting under 2 000 ms
                // left, e.g. 1 400 ms, which shows 1秒; this class never disables it.
                if (l < 2000) {
                    mButton.setEnabled(true);
                }
            } else {
                mButton.setText("请输入验证码" + l / 1000 + "秒");
            }
        }
    }

    @Override
    public void onFinish() {
        // 定时结束
        onDownTimerListener.onTimerStop();
    }
}
