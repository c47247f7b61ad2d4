/*
 * Provides two ways to shake a view: nope builds a property animator on horizontal translation,
 * and startAnim plays the translate resource as a view animation.
 */
package com.belrelix.locklibrary.util.anim;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrelix.locklibrary.R;

/**
 * Description:动画辅助类
 * tip: 工具类
 */
public class AnimationUtil {

    public static ObjectAnimator nope(View view) {
        // delta is the spacing_medium dimension in pixels and sets how far each swing goes.
        int delta = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        // The view reaches -delta at 10%, then alternates sides every 16% through 90% and returns
        // to 0 at the end, giving three left-right swings.
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.10f, -delta),
                Keyframe.ofFloat(.26f, delta),
                Keyframe.ofFloat(.42f, -delta),
                Keyframe.ofFloat(.58f, delta),
                Keyframe.ofFloat(.74f, -delta),
                Keyframe.ofFloat(.90f, delta),
                Keyframe.ofFloat(1f, 0f)
        );
        // The animator is returned unstarted, so the caller must call start() and may set its
        // duration.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX);
    }

    /**
     * 摇晃动画
     *
     * @param mContext
     * @param view
     */
    public static void startAnim(Context mContext, View view) {

        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.translate);

        // reset clears any earlier progress before the animation is played again.
        shake.reset();
        //在动画结束后让动画保持结束时的状态
        shake.setFillAfter(true);

        view.startAnimation(shake);
    }

}
