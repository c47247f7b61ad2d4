/*
 * Puts a load-state overlay inside a caller's container and switches between its three panels:
 * failure, empty and loading. The overlay also holds a retry button tied to the caller's listener.
 * Each show method leaves exactly one panel visible, and clearLoadingLayout hides all three. The
 * rotation on the loading image is started only when the loading panel is shown, and cancelled in
 * every other state.
 */
package com.belrelix.pay.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;

/**
 * 请求状态刷新
 */
public class LoadViewUtils {

    private AnimationDrawable animationDrawable;
    private ViewGroup loadFailLayout;
    private ViewGroup loadEmptyLayout;
    private ViewGroup loadingLayout;
    private ImageView loadingIv;
    private RotateAnimation animation;
    private Button retryBtn;

    /**
     * The overlay is inflated with no parent, so the layout params given to addView below decide
     * its size. The caller's onClickListener is run when retry_btn is tapped.
     */
    public LoadViewUtils(Context context, ViewGroup container, View.OnClickListener onClickListener) {
        View loadView = View.inflate(context, R.layout.load_layout, null);
        loadFailLayout = (ViewGroup)loadView.findViewById(R.id.load_fail_layout);
        loadEmptyLayout = (ViewGroup)loadView.findViewById(R.id.load_empty_layout);
        loadingLayout = (ViewGroup)loadView.findViewById(R.id.loading_layout);
        loadingIv = (ImageView)loadView.findViewById(R.id.loading_iv);
        // The image turns a full 0 to 360 degrees around its own centre (0.5 of its width and
        // height). Each turn takes 1000 ms at constant speed, and it repeats until cancelled.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lirInterpolator=new LinearInterpolator();
        animation.setInterpolator(lirInterpolator);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        loadingIv.setAnimation(animation);
        retryBtn = (Button)loadView.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(onClickListener);
        // The overlay is sized to match the container in both directions. CENTER_IN_PARENT only
        // takes effect when the container is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(loadView, layoutParams);
    }

    /**
     * Cancelling the rotation stops the spinner from running while its panel is hidden.
     */
    public void showFailLayout() {
        loadFailLayout.setVisibility(View.VISIBLE);
        loadEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        animation.cancel();
    }

    public void showEmptyLayout() {
        loadFailLayout.setVisibility(View.GONE);
        loadEmptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        animation.cancel();
    }

    /**
     * Calling start() again rewinds the rotation, so each showing of the loading panel begins the
     * spin afresh.
     */
    public void showLoadingLayout() {
        loadFailLayout.setVisibility(View.GONE);
        loadEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        animation.start();
    }

    /**
     * Used once content is ready: the overlay stays attached to the container but shows none of
     * its panels.
     */
    public void clearLoadingLayout() {
        loadFailLayout.setVisibility(View.GONE);
        loadEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        animation.cancel();
    }

}
