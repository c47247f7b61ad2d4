/*
 * A themed dialog whose texts, colors, listeners and optional custom view are written by the
 * nested Builder into the dialog's own fields and applied to widgets only when show runs.
 * Dialog.show triggers onCreate on first display, which inflates the layout and binds the widget
 * fields; the private show(DialogUtils) then reads them. That method either shows the custom view
 * or fills the built-in layout. Later cases override earlier ones in this order: title and
 * content, then positive and negative buttons, then take-later, then the subtitle layout. Any
 * button given no listener cancels the dialog.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;

public class DialogUtils extends Dialog {
    private LinearLayout dialog_content, ll_common;
    private TextView tv_Tiltle, tv_subTitle, tv_subContent;
    protected TextView tv_Content;
    private Button btn_Positive, btn_Negative, btn_takeLater;
    private View splite_line;
    private View mView;
    /**
     * Passed to setCancelable on each show, but only on the built-in layout path; true lets the
     * back key close the dialog.
     */
    private boolean isCancle = true;

    /**
     * Only the two sub-texts start as empty strings; the others start null, which
     * TextUtils.isEmpty treats as empty, so an unset text simply skips its branch in show.
     */
    private String mTitleStr, mContentStr, mPostiveText, mNegativeText, mTakeLaterText, mSubTitleText = "", mSubContentText = "";
    /**
     * Color ints handed to setTextColor only when non-zero, so 0 keeps the layout's color and a
     * fully transparent 0x00000000 cannot be applied.
     */
    private int mTitleColor, mContentColor, mPostiveColor, mNegativeColor, mTakeLaterColor;

    public DialogUtils(Context context) {
        super(context, R.style.DialogTheme);
    }

    /**
     * Default action for every button: cancel(), which runs any cancel listener and then dismisses
     * the dialog.
     */
    private View.OnClickListener onDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    /**
     * 事件监听处理
     */
    private View.OnClickListener onPositiveListener = onDefaultClickListener;

    /**
     * These listener fields rely on onDefaultClickListener being declared above them, because
     * field initializers run in textual order; the Builder overloads that take a listener replace
     * them.
     */
    private View.OnClickListener onNegativeListener = onDefaultClickListener;

    private View.OnClickListener onTakeLayerListener = onDefaultClickListener;

    /**
     * Runs once, on the first show, so every widget field stays null until the dialog has been
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog);

        dialog_content = (LinearLayout) findViewById(R.id.dialog_content);

        ll_common = (LinearLayout) findViewById(R.id.ll_common);

        tv_Tiltle = (TextView) findViewById(R.id.tv_title);

        tv_Content = (TextView) findViewById(R.id.tv_content);

        btn_Positive = (Button) findViewById(R.id.btn_positive);

        btn_Negative = (Button) findViewById(R.id.btn_negative);

        btn_takeLater = (Button) findViewById(R.id.btn_takeLater);

        splite_line = findViewById(R.id.splite_line);

        tv_subTitle = (TextView) findViewById(R.id.tv_subTitle);

        tv_subContent = (TextView) findViewById(R.id.tv_subContent);

    }

    /**
     * super.show() must come first so onCreate has bound the widgets before the stored settings
     * are applied; the settings are reapplied on every show.
     */
    public void show() {
        super.show();
        show(this);
    }

    /**
     * The argument is not used; the dialog it is called on is dismissed.
     */
    public void dismissDialog(DialogUtils dialogUtils) {
        DialogUtils.this.dismiss();
    }


    /**
     * true shows the custom-view container and hides the built-in layout; false does the reverse.
     */
    private void controlVisable(boolean isVisable) {
        if (isVisable) {
            ll_common.setVisibility(View.GONE);
            dialog_content.setVisibility(View.VISIBLE);
        } else {
            ll_common.setVisibility(View.VISIBLE);
            dialog_content.setVisibility(View.GONE);
        }
    }

    /**
     * The custom view is added only if its parent is not already the container, so showing again
     * does not add it twice; a view still attached to another parent makes addView throw.
     */
    private void show(DialogUtils dialogUtils) {
        if (mView != null) {
            controlVisable(true);
            if (mView.getParent() != dialog_content)
                dialog_content.addView(mView);
        } else {
            controlVisable(false);
        }
        // Everything below touches only the built-in layout, so with a custom view set, texts,
        // colors, listeners and cancelability are all left as they are.
        if(mView == null){
            //设置标题和内容
            if (TextUtils.isEmpty(dialogUtils.mTitleStr) == false && TextUtils.isEmpty(dialogUtils.mContentStr) == false) {
                dialogUtils.tv_subTitle.setVisibility(View.GONE);
                dialogUtils.tv_subContent.setVisibility(View.GONE);
                dialogUtils.tv_Tiltle.setVisibility(View.VISIBLE);
                dialogUtils.tv_Tiltle.setText(dialogUtils.mTitleStr);
                if (dialogUtils.mTitleColor != 0)
                    dialogUtils.tv_Tiltle.setTextColor(dialogUtils.mTitleColor);
                dialogUtils.tv_Content.setText(dialogUtils.mContentStr);
                dialogUtils.tv_Content.setVisibility(View.VISIBLE);
                if (dialogUtils.mContentColor != 0)
                    dialogUtils.tv_Content.setTextColor(dialogUtils.mContentColor);
            } else {
                // With only one of title or content set, each block hides the other view; if both
                // are empty, neither block runs and the views keep their layout visibility.
                if (TextUtils.isEmpty(dialogUtils.mTitleStr) == false) {
                    dialogUtils.tv_subTitle.setVisibility(View.GONE);
                    dialogUtils.tv_subContent.setVisibility(View.GONE);
                    dialogUtils.tv_Tiltle.setVisibility(View.VISIBLE);
                    dialogUtils.tv_Content.setVisibility(View.GONE);
                    dialogUtils.tv_Tiltle.setText(dialogUtils.mTitleStr);
                    if (dialogUtils.mTitleColor != 0)
                        dialogUtils.tv_Tiltle.setTextColor(dialogUtils.mTitleColor);
                }
                if (TextUtils.isEmpty(dialogUtils.mContentStr) == false) {
                    dialogUtils.tv_subTitle.setVisibility(View.GONE);
                    dialogUtils.tv_subContent.setVisibility(View.GONE);
                    dialogUtils.tv_Content.setText(dialogUtils.mContentStr);
                    dialogUtils.tv_Tiltle.setVisibility(View.GONE);
                    dialogUtils.tv_Content.setVisibility(View.VISIBLE);
                    if (dialogUtils.mContentColor != 0)
                        dialogUtils.tv_Content.setTextColor(dialogUtils.mContentColor);
                }
            }

            // Buttons are only ever made visible here, never hidden, so an unset button keeps its
            // layout visibility; setting either label hides take-later, e.g. positive text alone
            // shows btn_Positive and hides btn_takeLater.
            if (TextUtils.isEmpty(dialogUtils.mPostiveText) == false) {
                dialogUtils.btn_Positive.setVisibility(View.VISIBLE);
                dialogUtils.btn_takeLater.setVisibility(View.GONE);
                dialogUtils.btn_Positive.setText(dialogUtils.mPostiveText);
                if (dialogUtils.mPostiveColor != 0)
                    dialogUtils.btn_Positive.setTextColor(dialogUtils.mPostiveColor);
            }
            if (TextUtils.isEmpty(dialogUtils.mNegativeText) == false) {
                dialogUtils.btn_Negative.setVisibility(View.VISIBLE);
                dialogUtils.btn_takeLater.setVisibility(View.GONE);
                dialogUtils.btn_Negative.setText(dialogUtils.mNegativeText);
                if (dialogUtils.mNegativeColor != 0)
                    dialogUtils.btn_Negative.setTextColor(dialogUtils.mNegativeColor);
            }
            dialogUtils.setCancelable(dialogUtils.isCancle);
            // Listeners are attached whether or not a label was set, so a button left visible by
            // the layout still cancels on click.
            dialogUtils.btn_Positive.setOnClickListener(dialogUtils.onPositiveListener);
            dialogUtils.btn_Negative.setOnClickListener(dialogUtils.onNegativeListener);
            // Take-later text overrides the two-button row: both buttons and the divider are
            // hidden and only btn_takeLater remains, even if positive or negative text was set.
            if (TextUtils.isEmpty(dialogUtils.mTakeLaterText) == false) {
                dialogUtils.tv_subTitle.setVisibility(View.GONE);
                dialogUtils.tv_subContent.setVisibility(View.GONE);
                dialogUtils.btn_Positive.setVisibility(View.GONE);
                dialogUtils.btn_Negative.setVisibility(View.GONE);
                dialogUtils.btn_takeLater.setVisibility(View.VISIBLE);
                dialogUtils.btn_takeLater.setText(dialogUtils.mTakeLaterText);
                splite_line.setVisibility(View.GONE);
                dialogUtils.btn_takeLater.setOnClickListener(dialogUtils.onTakeLayerListener);
                if (dialogUtils.mTakeLaterColor != 0)
                    dialogUtils.btn_takeLater.setTextColor(dialogUtils.mTakeLaterColor);
            }

            // The subtitle layout runs last and wins over everything above. It hides the title,
            // content and both buttons and shows take-later even with no take-later text, in which
            // case that button keeps its layout label. An unset sub-content shows as an empty
            // visible line.
            if (!"".equals(dialogUtils.mSubTitleText) && !TextUtils.isEmpty(dialogUtils.mSubTitleText)) {
                dialogUtils.tv_Tiltle.setVisibility(View.GONE);
                dialogUtils.tv_Tiltle.setVisibility(View.GONE);
                dialogUtils.tv_Content.setVisibility(View.GONE);
                dialogUtils.tv_subTitle.setVisibility(View.VISIBLE);
                dialogUtils.tv_subTitle.setText(dialogUtils.mSubTitleText);
                dialogUtils.tv_subContent.setVisibility(View.VISIBLE);
                dialogUtils.tv_subContent.setText(dialogUtils.mSubContentText);
                dialogUtils.btn_Positive.setVisibility(View.GONE);
                dialogUtils.btn_Negative.setVisibility(View.GONE);
                dialogUtils.btn_takeLater.setVisibility(View.VISIBLE);
                splite_line.setVisibility(View.GONE);
                dialogUtils.btn_takeLater.setOnClickListener(dialogUtils.onTakeLayerListener);
                if (dialogUtils.mTakeLaterColor != 0)
                    dialogUtils.btn_takeLater.setTextColor(dialogUtils.mTakeLaterColor);
            }
        }
    }

    /**
     * 创建者
     */
    public static class Builder {
        /**
         * Each setter writes straight into this one dialog, so one Builder yields one dialog, and
         * calls made after builed still take effect at its next show.
         */
        DialogUtils mDialog;
        Context mContext;

        public Builder(Context context) {
            // The dialog is created here, eagerly, with the DialogTheme style; onCreate does not
            // run until it is first shown.
            mDialog = new DialogUtils(context);
            mContext = context;
        }

        public Builder setTitle(String tiltleMsg) {
            mDialog.mTitleStr = tiltleMsg;
            return this;
        }

        public Builder setTitle(int resId) {
            // String resources are resolved at once through the builder's context, so later locale
            // changes are not picked up.
            mDialog.mTitleStr = mContext.getString(resId);
            return this;
        }

        public Builder setTitleColor(int resId) {
            // The value is stored as a color int and applied through setTextColor; 0 leaves the
            // layout color.
            mDialog.mTitleColor = resId;
            return this;
        }

        public Builder setContent(String tiltleMsg) {
            mDialog.mContentStr = tiltleMsg;
            return this;
        }

        public Builder setContent(int resId) {
            mDialog.mContentStr = mContext.getString(resId);
            return this;
        }

        public Builder setContentColor(int resId) {
            mDialog.mContentColor = resId;
            return this;
        }

        /**
         * Applied only when no custom view is set, because show calls setCancelable only on the
         * built-in layout path.
         */
        public Builder setCancle(boolean cancel) {
            mDialog.isCancle = cancel;
            return this;
        }


        /**
         * Sets only the label; the click action stays the default cancel.
         */
        public Builder setPositiveButton(String msgStr) {
            mDialog.mPostiveText = msgStr;
            return this;
        }

        public Builder setPositiveButton(int resId) {
            mDialog.mPostiveText = mContext.getString(resId);
            return this;
        }

        public Builder setPositiveColor(int resId) {
            mDialog.mPostiveColor = resId;
            return this;
        }

        /**
         * Passing a null listener removes the click handler, so the button no longer cancels the
         * dialog.
         */
        public Builder setPositiveButton(String msgStr, View.OnClickListener clickListener) {
            mDialog.mPostiveText = msgStr;
            mDialog.onPositiveListener = clickListener;
            return this;
        }

        public Builder setPositiveButton(int resId, View.OnClickListener clickListener) {
            mDialog.mPostiveText = mContext.getString(resId);
            mDialog.onPositiveListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(String msgStr, View.OnClickListener clickListener) {
            mDialog.mNegativeText = msgStr;
            mDialog.onNegativeListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int resId, View.OnClickListener clickListener) {
            mDialog.mNegativeText = mContext.getString(resId);
            mDialog.onNegativeListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int resId) {
            mDialog.mNegativeText = mContext.getString(resId);
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            mDialog.mNegativeColor = color;
            return this;
        }

        public Builder setTakeLater(String msgStr, View.OnClickListener clickListener) {
            mDialog.mTakeLaterText = msgStr;
            mDialog.onTakeLayerListener = clickListener;
            return this;
        }

        public Builder setTakeLater(int resId, View.OnClickListener clickListener) {
            mDialog.mTakeLaterText = mContext.getString(resId);
            mDialog.onTakeLayerListener = clickListener;
            return this;
        }

        /**
         * This overload stores its argument as the take-later text color and sets no text or
         * listener.
         */
        public Builder setTakeLater(int resId) {
            mDialog.mTakeLaterColor = resId;
            return this;
        }

        /**
         * Any non-empty subtitle switches show to the subtitle layout, hiding title, content and
         * both buttons.
         */
        public Builder setSubTitle(String msgStr) {
            mDialog.mSubTitleText = msgStr;
            return this;
        }

        public Builder setSubTitle(int resId) {
            mDialog.mSubTitleText = mContext.getString(resId);
            return this;
        }

        public Builder setSubContent(String msgStr) {
            mDialog.mSubContentText = msgStr;
            return this;
        }

        public Builder setSubContent(int resId) {
            mDialog.mSubContentText = mContext.getString(resId);
            return this;
        }

        /**
         * A non-null view replaces the whole built-in layout, and show then skips every text,
         * button and cancelable setting.
         */
        public Builder setView(View view) {
            mDialog.mView = view;
            return this;
        }

        /**
         * Returns the configured dialog without displaying it; the caller must call show.
         */
        public DialogUtils builed() {
            return mDialog;
        }

    }
}
