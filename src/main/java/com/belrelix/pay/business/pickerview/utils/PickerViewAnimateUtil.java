/*
 * Chooses the enter or exit animation for a picker popup from its gravity. Only Gravity.BOTTOM is
 * mapped, to the slide-in or slide-out bottom animation; any other gravity returns -1.
 */
package com.belrelix.pay.business.pickerview.utils;

import android.view.Gravity;

import com.belrelix.pay.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 获取动画的ID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM://动画从下到上滑出
                resId = isInAnimation ?
                        R.anim.slide_in_bottom
                        : R.anim.slide_out_bottom;
                break;
        }
        return resId;
    }
}
