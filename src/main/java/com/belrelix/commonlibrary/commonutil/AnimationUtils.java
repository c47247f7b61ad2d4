/*
 * Shows and hides a TextView with a vertical scale animation. startScaleAnimation makes the view
 * visible and grows it from zero height over one second; stopScaleAnimation shrinks it over two
 * seconds and makes it invisible when done.
 */
package com.belrelix.commonlibrary.commonutil;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 动画工具类
 * 
 * 
 */
public class AnimationUtils {
	/**
	 *执行中提示框动画展示时间
	 */
	public final static long START_ANIM_MILLIS=1000;
	/**
	 *执行中提示框动画消失时间
	 */
	public final static long STOP_ANIM_MILLIS=2000;
	/**
	 *  不能实例化
	 */
	private AnimationUtils(){
		// Throwing from the private constructor also blocks reflective instantiation.
		throw new Error("not need instantiate！");
	}
	/**
	 * 开始缩放动画 -- 动画展示
	 * @param vTextView
	 */
	public static void startScaleAnimation(final TextView vTextView,Animation.AnimationListener mAnimationListener){
		if (vTextView == null)
			return;
		// Drops any animation still attached from an earlier call before the new one is set.
		vTextView.clearAnimation();
		// X stays at 1 while Y goes from 0 to 1; with no pivot given the view grows downward from
		// its top edge.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scaleAnim.setDuration(START_ANIM_MILLIS);
		scaleAnim.setAnimationListener(mAnimationListener);
		vTextView.setAnimation(scaleAnim);
		vTextView.setVisibility(View.VISIBLE);
		scaleAnim.start();
		
	}
	/**
	 * 停止缩放动画 --动画消失
	 */
	public static void stopScaleAnimation(final TextView vTextView){
		if (vTextView == null)
			return;
		vTextView.clearAnimation();
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		scaleAnim.setDuration(STOP_ANIM_MILLIS);
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the view's space, so neighbouring views do not
				// shift.
				vTextView.setVisibility(View.INVISIBLE);
			}
		});
		vTextView.setAnimation(scaleAnim);
		scaleAnim.start();
	}



	
}
