/*
 * Callback that both countdown timers invoke from onFinish once their time runs out.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces;

public interface OnDownTimerListener {
    /**
     * 定时结束
     */
    void onTimerStop();
}
