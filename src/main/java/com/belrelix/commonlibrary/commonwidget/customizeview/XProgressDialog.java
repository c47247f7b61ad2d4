/*
 * A progress dialog that cannot be dismissed by touching outside it and shows a spinning image.
 * onCreate inflates the layout and loads the rotate animation, onStart starts the animation each
 * time the dialog becomes visible, and onStop clears it, so it runs only while the dialog is
 * shown.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belrelix.commonlibrary.R;

public class XProgressDialog extends AlertDialog {
    private ImageView progressImg;

    private Animation animation;

    public XProgressDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_layout);
        setCanceledOnTouchOutside(false);
        progressImg = (ImageView)findViewById(R.id.refreshing_img);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate);
        // Keeps the image at the animation's final transform once the animation ends.
        animation.setFillAfter(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressImg.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressImg.clearAnimation();
    }
}
