/*
 * Base for dialogs pinned to the screen bottom: the constructor inflates the given layout, passes
 * the view to the subclass's bindView before setting it as content, then sizes the window to full
 * width. Because bindView runs inside this constructor, the subclass's own field initializers have
 * not run yet when it is called.
 */
package com.belrelix.pay.business.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BottomDialog extends Dialog {

    public static int LAYOUTPARAMS_MATCH_PARENT = -1;

    private int default_width = -2;

    public BottomDialog(Context context, int theme, int width, int layout) {
        super(context, theme);
        Window window = getWindow();

        View view = LayoutInflater.from(context).inflate(layout, null);
        bindView(view);
        setContentView(view);

        // Zero decor padding lets the inflated content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(-1, -1);

        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = -1;
        // The width argument only picks the height: -2 keeps wrap content, and any other value,
        // such as LAYOUTPARAMS_MATCH_PARENT (-1), gives match parent. The window width is -1 in
        // every case.
        default_width = width == default_width ? -2 : -1;
        layoutParams.height = default_width;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
    }

    public abstract void bindView(View view);
}
