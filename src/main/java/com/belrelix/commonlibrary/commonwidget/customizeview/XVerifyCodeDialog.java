/*
 * Shows a full-width dialog where the user types a code read from an image loaded from a server.
 * The constructor inflates the layout and attaches a text watcher. Callers then set the buttons
 * through chained setters, load the image with setVerifyImg and read the entry with getVerifyCode.
 * setErrorMessage shows the tip and the error background, and emptying the field hides them again.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.lidroid.xutils.BitmapUtils;

public class XVerifyCodeDialog extends Dialog {
    private Context mContext;
    private View view;
    private Button positiveBtn, negativeBtn;
    private ImageView verify_img;
    private EditText verify_et;
    private TextView tv_errorTip;

    public XVerifyCodeDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        view = View.inflate(context, R.layout.verifycode_dialog_layout, null);
        positiveBtn = (Button) view.findViewById(R.id.positive_btn);
        negativeBtn = (Button) view.findViewById(R.id.negative_btn);
        verify_img = (ImageView) view.findViewById(R.id.verify_img);
        verify_et = (EditText) view.findViewById(R.id.verify_et);
        tv_errorTip = (TextView) view.findViewById(R.id.tv_errorTip);
        // The cast requires the dialog to be built with an Activity, since any other Context
        // throws ClassCastException here.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the dialog to the full display width by changing the window's layout
        // attributes before the content is set.
        lp.width = display.getWidth();
        setContentView(view);
        verify_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only an empty field resets the error state, so a shown error stays visible while
                // the user edits other text and disappears once the field is cleared.
                if (charSequence.length() == 0) {
                    try {
                        tv_errorTip.setVisibility(View.INVISIBLE);
                        verify_et.setBackgroundResource(R.drawable.bg_et_verificationcode);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * set error message
     *
     * @param errorTip
     */
    public void setErrorMessage(String errorTip) {
        tv_errorTip.setText(errorTip);
        tv_errorTip.setVisibility(View.VISIBLE);
        verify_et.setBackgroundResource(R.drawable.bg_et_verificationcode_err);
    }

    /**
     * Each one-argument button overload passes the platform OK or Cancel string id on to the int
     * overload, which resolves it to text for the String overload.
     */
    public XVerifyCodeDialog setPositiveButton(View.OnClickListener onClickListener) {
        return setPositiveButton(android.R.string.ok, onClickListener);
    }

    public XVerifyCodeDialog setPositiveButton(int id, View.OnClickListener onClickListener) {
        return setPositiveButton(mContext.getString(id), onClickListener);
    }

    /**
     * Sets both the listener and the label, and returns the dialog so that calls can be chained.
     */
    public XVerifyCodeDialog setPositiveButton(String name, View.OnClickListener onClickListener) {
        positiveBtn.setOnClickListener(onClickListener);
        positiveBtn.setText(name);
        return this;
    }

    public XVerifyCodeDialog setNegativeButton(View.OnClickListener onClickListener) {
        return setNegativeButton(android.R.string.cancel, onClickListener);
    }

    public XVerifyCodeDialog setNegativeButton(int id, View.OnClickListener onClickListener) {
        return setNegativeButton(mContext.getString(id), onClickListener);
    }

    /**
     * 取消按钮
     *
     * @param name
     * @param onClickListener
     * @return
     */
    public XVerifyCodeDialog setNegativeButton(String name, View.OnClickListener onClickListener) {
        negativeBtn.setOnClickListener(onClickListener);
        negativeBtn.setText(name);
        return this;
    }

    public void setVerifyImg(String phone, View.OnClickListener onClickListener) {
        String urlString = "http://www.lending-app.example/c/reqimgcaptcha/";
        // The phone number is URI-encoded, and the current time in milliseconds gives every call a
        // distinct URL, so two calls with the same phone still request separate images.
        urlString += ("?platform=android" + "&appver=" + SystemUtils.getAppVersionCode() + "&phone=" + Uri.encode(phone) + "&time=" + System.currentTimeMillis());
        // A new loader is built on each call, showing a fixed failure image on error and decoding
        // in RGB_565, which uses two bytes per pixel.
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.verifyimg_failure);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.display(verify_img, urlString);
        // The caller decides what a tap on the image does.
        verify_img.setOnClickListener(onClickListener);
    }

    /**
     * Returns the raw entered text without trimming, which is an empty string when nothing was
     * typed.
     */
    public String getVerifyCode() {
        return verify_et.getText().toString();
    }
}
