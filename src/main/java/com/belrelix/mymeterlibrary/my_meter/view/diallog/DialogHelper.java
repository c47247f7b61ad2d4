/*
 * Builds the meter payment dialog, pins it to the bottom edge at full width, and keeps the most
 * recent one in a static field so it can be closed later without a reference. Errors while showing
 * are swallowed, so the returned dialog may never have appeared.
 */
package com.belrelix.mymeterlibrary.my_meter.view.diallog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrelix.mymeterlibrary.R;

/**
 * 创建Dialog
 */
public class DialogHelper {

    private static MeterPayDialog meterDialog;


    public static MeterPayDialog showMeterPayDialog(Context context, String meterNum, String payMoney, View.OnClickListener payListener) {
        meterDialog = new MeterPayDialog(context, R.style.ActionSheetDialogStyle, payListener);
        try {
            // A newly constructed dialog is not yet showing, so this check never closes an earlier
            // dialog.
            if (meterDialog.isShowing()) {
                meterDialog.dismiss();
            }
            meterDialog.show();
            // The text views are looked up in onCreate, which first runs inside show(), so
            // setContent has to come after show().
            meterDialog.setContent(meterNum, payMoney);
            setBottomStyle(meterDialog);
        }catch (Exception e){

        }
        return meterDialog;
    }

    public static void dissmissMeterPayDialog(){
        try {
            if (meterDialog != null) {
                meterDialog.dialogDismiss();
            }
        }catch (Exception e){

        }
    }


    /**
     * 设置dialog类型在窗口底部显示
     *
     * @param mDialog
     */
    public static void setBottomStyle(Dialog mDialog) {
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置为wrap_content.这样的话dialog的高就可以完全自定义布局的大小了
        window.setAttributes(lp);
    }
}
