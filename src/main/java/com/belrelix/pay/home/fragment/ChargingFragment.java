/*
 * Waiting screen shown before a charge. It sets a WaitingProgressView to a count of 10, starts it
 * on resume, and relays its circle-complete and time-over callbacks to a ProgressListener. When a
 * host Activity was passed in, callbacks and redraws are posted to that activity's UI thread.
 * Without one, listener callbacks run directly on whatever thread the view calls from, and redraw
 * requests are dropped.
 */
package com.belrelix.pay.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.commonlibrary.commonwidget.customizeview.WaitingProgressView;
import com.belrelix.pay.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 充值前的等待界面
 */
public class ChargingFragment extends Fragment {
    private WaitingProgressView waitingProgressView;

    /**
     * Null after the empty constructor, for example on system recreation; the callbacks below then
     * take the direct-call path.
     */
    private Activity instance;

    public ChargingFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChargingFragment(Activity instance) {
        this.instance = instance;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charging, null);
        waitingProgressView = (WaitingProgressView) view.findViewById(R.id.wpv);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置等待进度的计数
        waitingProgressView.setNumber(10);
        waitingProgressView.setACircleListener(new WaitingProgressView.ACircleListener() {
            @Override
            public void onACircleCompleted() {
                // The listener is read when the callback fires, so setProgressListener may be
                // called before or after the view starts. A null listener drops the event.
                if (mProgressListener != null) {
                    if (instance != null) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressListener.ACircleComplete();
                            }
                        });
                    } else {
                        mProgressListener.ACircleComplete();
                    }
                }
            }

            @Override
            public void onTimeOver() {
                if (mProgressListener != null) {
                    if (instance != null) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressListener.TimeOver();
                            }
                        });
                    } else {
                        mProgressListener.TimeOver();
                    }
                }
            }

            @Override
            public void refreshView() {
                // Without a host activity, invalidate is never called from this callback, so the
                // view is not redrawn through it.
                if (instance != null) {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingProgressView.invalidate();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChargingFragment");
        // The isStart check keeps a resume after a pause from starting a view that is still
        // running.
        if (waitingProgressView != null && !waitingProgressView.isStart()) {
            waitingProgressView.startView();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ChargingFragment");
        super.onPause();
    }

    public void cancelProgressing() {
        if (waitingProgressView != null) {
            // Only flips the view's start flag. It neither detaches the listener nor clears the
            // view.
            waitingProgressView.setSTART(false);
        }
    }

    public WaitingProgressView getWaitingProgressView() {
        return waitingProgressView;
    }

    private ProgressListener mProgressListener;

    public void setProgressListener(ProgressListener mProgressListener) {
        this.mProgressListener = mProgressListener;
    }

    public interface ProgressListener {
        void ACircleComplete();

        void TimeOver();
    }
}
