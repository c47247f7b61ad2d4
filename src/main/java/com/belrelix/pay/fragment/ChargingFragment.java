/*
 * Hosts a WaitingProgressView and forwards its events to a ProgressListener. onCreateView finds
 * the view, onActivityCreated configures it and attaches a listener, and onResume starts it, so
 * the view must exist before either later step runs. When an Activity was passed to the
 * constructor, listener calls and redraws are posted to its UI thread. Otherwise listener calls
 * run on whichever thread the view reports from, and redraw requests are dropped.
 */
package com.belrelix.pay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.widget.WaitingProgressView;

/**
 * WaitingProgressView的Fragment
 */
public class ChargingFragment extends Fragment {

    private WaitingProgressView waitingProgressView;

    private ProgressListener mProgressListener;
    /**
     * Set only by the one-argument constructor; it stays null when the fragment is created through
     * the empty constructor.
     */
    private Activity instance;

    public ChargingFragment(){

    }

    @SuppressLint("ValidFragment")
    public ChargingFragment(Activity activity) {
        this.instance = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charging, null);
        waitingProgressView = (WaitingProgressView) view.findViewById(R.id.wpv);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setNumber receives 10 before the listener is attached and before onResume starts the
        // view.
        waitingProgressView.setNumber(10);
        waitingProgressView.setACircleListener(new WaitingProgressView.ACircleListener() {
            @Override
            public void onACircleCompleted() {
                // The listener is read when each event arrives, so setProgressListener may be
                // called before or after the view starts. With no listener set, the event is
                // ignored.
                if (mProgressListener!=null){
                    if (instance!=null){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressListener.ACircleComplete();
                            }
                        });
                    }else {
                        mProgressListener.ACircleComplete();
                    }

                }
            }

            @Override
            public void onTimeOver() {
                if (mProgressListener!=null){
                    if (instance!=null){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressListener.TimeOver();
                            }
                        });
                    }else {
                        mProgressListener.TimeOver();
                    }

                }
            }

            @Override
            public void refreshView() {
                // Without an Activity to post through, this callback requests no redraw.
                if (instance!=null){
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
        waitingProgressView.startView();
    }

    public void cancelProgressing(){
        // Guards against a call before onCreateView has found the view. Stopping is done by
        // clearing the view's START flag.
        if (waitingProgressView!=null)
            waitingProgressView.setSTART(false);
    }

    public WaitingProgressView getWaitingProgressView() {
        return waitingProgressView;
    }

    public void setProgressListener(ProgressListener mProgressListener) {
        this.mProgressListener = mProgressListener;
    }

    public interface ProgressListener{
        void ACircleComplete();
        void TimeOver();
    }
}
