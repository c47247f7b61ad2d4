/*
 * Inflates the round layout and spins its ivRound image on demand. startAnimaiton first calls
 * stopAnimaiton, then reloads the rotate resource with a linear interpolator and starts it on the
 * given image.
 */
package com.belrelix.locklibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrelix.locklibrary.R;

/**
 * 转圈动画
 */
public class RoundView extends LinearLayout {

    // 上下文
    private Context mContext;
    // 获取布局
    private View mView;
    private Animation roatateAnim;


    public RoundView(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_round_view, null);
        addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public ImageView updateRountView() {
        return (ImageView) mView.findViewById(R.id.ivRound);
    }

    /**
     * Calling stop first clears any earlier rotation, so repeated starts do not stack.
     */
    public void startAnimaiton(ImageView imageView) {
        stopAnimaiton(imageView);
        // 每次重新开始动画都会重新加载动画
        roatateAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate);
        // 匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        roatateAnim.setInterpolator(lin);

        if (roatateAnim != null) {
            // 执行旋转动画
            imageView.startAnimation(roatateAnim);
        }
    }

    public void stopAnimaiton(ImageView imageView) {
        // 如果当前正在旋转则清除动画
        if (roatateAnim != null) {
            // 清空当前ImageView的动画
            imageView.clearAnimation();
            // 回收动画实例
            roatateAnim = null;
        }
    }
}
