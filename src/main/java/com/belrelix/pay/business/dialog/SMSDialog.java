/*
 * Generic SMS-code prompt. The constructor inflates layout_sms_dialog, keeps its two buttons, code
 * field and message view, and stretches the window to the display width. Callers chain
 * setPositiveButton and setNegativeButton to label and wire the buttons. They then read the input
 * with getVerifyCode, which returns an empty string whenever the code is unusable.
 */
package com.belrelix.pay.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;

/**
 *
 * 短信验证码输入弹窗
 */
public class SMSDialog extends Dialog {
    private Context mContext;
    private View mView;

    private Button positiveBtn;
    private Button negativeBtn;
    private EditText etVerify;
    private TextView tvPhone;

    public SMSDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_sms_dialog, null);
        positiveBtn = (Button) mView.findViewById(R.id.positive_btn);
        negativeBtn = (Button) mView.findViewById(R.id.negative_btn);
        etVerify = (EditText)mView.findViewById(R.id.verify_et);
        tvPhone = (TextView) mView.findViewById(R.id.tv_phone);

        // The context is cast to Activity to reach its WindowManager, so this dialog must be
        // created with an Activity, not an application context.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is changed on the window's current attributes; the height is left as the
        // DialogTheme style gives it.
        lp.width = display.getWidth(); // 设置宽度

        setContentView(mView);
    }

    public void setMessage(String strMsg){
        tvPhone.setText(strMsg);
    }

    public void setErroMessage(){
        // Marks the field with the error background; nothing in this class switches it back.
        etVerify.setBackgroundResource(R.drawable.bg_et_verificationcode_err);
    }

    /**
     * Each overload returns this for chaining. The no-label form uses android.R.string.ok and
     * resolves down to the String overload, which sets both listener and text.
     */
    public SMSDialog setPositiveButton(View.OnClickListener onClickListener) {
        setPositiveButton(android.R.string.ok, onClickListener);
        return this;
    }

    public SMSDialog setPositiveButton(int resId, View.OnClickListener onClickListener) {
        String btnText = mContext.getString(resId);
        setPositiveButton(btnText, onClickListener);
        return this;
    }

    public SMSDialog setPositiveButton(String btnText, View.OnClickListener onClickListener) {
        positiveBtn.setOnClickListener(onClickListener);
        positiveBtn.setText(btnText);
        return this;
    }

    /**
     * Mirrors the positive chain, with android.R.string.cancel as the default label.
     */
    public SMSDialog setNegativeButton(View.OnClickListener onClickListener) {
        setNegativeButton(android.R.string.cancel, onClickListener);
        return this;
    }

    public SMSDialog setNegativeButton(int resId, View.OnClickListener onClickListener) {
        String btnText = mContext.getString(resId);
        setNegativeButton(btnText, onClickListener);
        return this;
    }

    public SMSDialog setNegativeButton(String btnText, View.OnClickListener onClickListener) {
        negativeBtn.setOnClickListener(onClickListener);
        negativeBtn.setText(btnText);
        return this;
    }

    /**
     * 返回输入的短信验证码
     * @return
     */
    public String getVerifyCode(){
        // The text is not trimmed, so spaces count toward the six characters. Anything other than
        // exactly six, e.g. "1234", shows a toast and returns "", so callers should treat an empty
        // result as invalid input.
        String mCode = etVerify.getText().toString();
        if(!TextUtils.isEmpty(mCode)){
            if(mCode.length() != 6){
                mCode = "";
                ToastTools.showToast("请输入正确的短信验证码");
            }
        } else {
            mCode = "";
            ToastTools.showToast("请输入短信验证码");
        }
        return mCode;
    }
}
