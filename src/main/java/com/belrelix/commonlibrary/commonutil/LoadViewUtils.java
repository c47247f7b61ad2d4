/*
 * Lays a loading, failed or empty state over a container chosen by the caller. The constructor
 * inflates one layout that holds all three panels, prepares a spin animation on the loading icon,
 * connects the retry button to the caller's listener and adds the whole view to the parent. The
 * show methods then switch which panel is visible and start or cancel the spin. At most one panel
 * is visible after any of them, and clearLoadingLayout hides all three.
 */
package com.belrelix.commonlibrary.commonutil;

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

import com.belrelix.commonlibrary.R;

/**
 * 加载时候的帧布局，封装后可直接使用
 */
public class LoadViewUtils {


    private ViewGroup loadFailLayout;
    private ViewGroup loadEmptyLayout;
    private ViewGroup loadingLayout;
    /**
     * One animation object is reused across every state change: showLoadingLayout is the only
     * method that starts it, and each of the others cancels it.
     */
    private RotateAnimation animation;
    private ImageView loadingIv;
    private Button retryBtn;
    private AnimationDrawable animationDrawable;
    /**
     * 构造函数
     *
     * @param context  上下文环境，非静态内部类可传Activity引用，静态内部类需传ApplicationContext
     * @param parent   把prelayout布局加载到哪个容器，如果要加入一个页面的完整布局，传layout容器
     *                 如果要加入子布局的某句剧中布局，传子布局控件引用
     * @param listener 如需要实现点击重试功能，需要重写的点击事件
     *                 <p/>
     *                 使用方法：
     *                 初始化  loadViewUtils = new LoadViewUtils(this, mAotherTip, this);
     *                 开启Loading loadViewUtils.showLoadingLayout();
     *                 Loading 成功： loadViewUtils.clearLoadingLayout();
     *                 Loading 失败： loadViewUtils.showFailLayout();
     */
    public LoadViewUtils(Context context, ViewGroup parent, View.OnClickListener listener) {
        // Because the layout is inflated with a null root, its own root layout parameters are
        // dropped; the parameters built below are the ones applied when it is added to parent.
        View loadView = View.inflate(context, R.layout.load_layout, null);
        loadFailLayout = (ViewGroup) loadView.findViewById(R.id.load_fail_layout);
        loadEmptyLayout = (ViewGroup) loadView.findViewById(R.id.load_empty_layout);
        loadingLayout = (ViewGroup) loadView.findViewById(R.id.loading_layout);
        loadingIv = (ImageView) loadView.findViewById(R.id.loading_iv);

        // The pivot sits at 0.5 of the view's own width and height, so the icon spins about its
        // centre. With a linear interpolator and 1000 ms, it makes one steady turn per second
        // until cancelled.
        animation = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        animation.setDuration(1000);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
        animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        loadingIv.setAnimation(animation);

        retryBtn = (Button) loadView.findViewById(R.id.retry_btn);

        // Only the retry button receives the listener; if the listener is null, clicking the
        // button does nothing.
        retryBtn.setOnClickListener(listener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // CENTER_IN_PARENT only takes effect when parent is a RelativeLayout. With MATCH_PARENT in
        // both directions, the overlay covers the whole parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The view is added as the parent's last child, so it draws above the children added
        // before it.
        parent.addView(loadView, layoutParams);
    }


    /**
     * 显示加载失败的布局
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
     * 显示loading的布局
     */
    public void showLoadingLayout() {
        loadFailLayout.setVisibility(View.GONE);
        loadEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Animation.start resets the start time, so the spin begins again from zero even if it was
        // already running.
        animation.start();
    }

    /**
     * 清除loading布局
     */
    public void clearLoadingLayout() {
        loadFailLayout.setVisibility(View.GONE);
        loadEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // This hides all three panels so the content underneath shows through; the overlay view
        // itself stays in the parent.
        animation.cancel();
    }
}
