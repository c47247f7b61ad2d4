/*
 * A 60-second countdown, ticking once per second, that writes the remaining whole seconds onto a
 * button and tells an OnDownTimerListener when time runs out. Setting any OnStartTick, which
 * declares no methods and only acts as a flag, switches the label from the bare seconds form to a
 * resend-after form.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.timer;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.Button;

import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;

/**
 * 验证码等待计时器
 */

public class CallSecurityCountDownTimer extends CountDownTimer {
    /**
     * 等待倒计时
     */
    private OnDownTimerListener onDownTimerListener;
    private OnStartTick mListener;

    public void setOnStartTick(OnStartTick mListener) {
        this.mListener = mListener;
    }

    public interface OnStartTick {
    }

    public Button mButton;

    /**
     * millisInFuture 倒计时的时长，总毫秒数
     * countDownInterval 渐变间隔时间 毫秒
     */
    public CallSecurityCountDownTimer(OnDownTimerListener onDownTimerListener, Button button) {
        // 60 000 ms in total at 1 000 ms steps; a tick with 59 400 ms left shows 59, because
        // integer division truncates.
        super(60 * 1000, 1000);
        this.onDownTimerListener = onDownTimerListener;
        this.mButton = button;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long l) {
        if (mButton != null) {
            if (mListener == null) {
                mButton.setText(l / 1000 + "秒");
            }
        }
        if (mListener != null) {
            if (mButton != null) {
                mButton.setText(l / 1000 + "s后重新发送");
            }
        }
    }

    /**
     * The listener is called without a null check, so the constructor must receive a non-null one.
     */
    @Override
    public void onFinish() {
        // 定时结束
        onDownTimerListener.onTimerStop();
    }
}
