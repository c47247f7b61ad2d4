/*
 * Lets the user bind a new phone number, or in password-change mode confirm the number passed in,
 * by getting the server to send a verification code. The Next button opens a picture-captcha
 * dialog. Its confirm button either goes straight to the code request or first runs the
 * registered-number check, and the code request's callback shows an animated hint. When the SMS
 * hint's grow animation ends, the matching next screen opens, and the fade animation runs either
 * way. The dialog, the typed captcha, isModify, mPhone and input are shared fields that link these
 * asynchronous steps, so each callback depends on the ones before it having set them.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 绑定新手机号 或 修改密码 界面
 */
public class BindNewPhoneOrModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvHint;
    private TextView tv_title;
    private ImageView iv_back;
    private Button btnNext;
    private EditText etPhone;
    private ScaleAnimation appearAnima;
    private ScaleAnimation fadeAnima;

    private DialogUtils dialogUtils;
    private XVerifyCodeDialog mDialog;
    /**
     * Holds the captcha the user typed in the dialog and is sent as img_captcha in both code
     * requests. It is cleared when the SMS request comes back with code 01320017.
     */
    private String verifyImgCode;
    /**
     * The number from the "Phone" extra. In password-change mode it is sent as is instead of the
     * field's formatted text.
     */
    private String mPhone;
    public final static String TITLE = "绑定新手机号";
    public final static String TITLEMODIFY = "修改密码";
    private boolean isModify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_bind_phone);
        initView();
        initData();
    }

    private void initView() {
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btnNext = (Button) findViewById(R.id.btn_next);
        etPhone = (EditText) findViewById(R.id.et_phone);

        iv_back.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Formats the number as groups of 3, 4 and 4 digits while the user types, so the field
        // reads like "138 1234 5678".
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // Spaces typed anywhere except positions 3 and 8 are dropped. A space is
                        // then inserted whenever the rebuilt text reaches length 4 or 9 without
                        // one.
                        if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                            sb.append(s.charAt(i));
                            if ((sb.length() == 4 || sb.length() == 9)
                                    && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                    // setText below fires this listener again. On that second pass the rebuilt
                    // text equals the field, so the check stops the recursion, and deletions
                    // (shorter text) are left as typed.
                    if (!sb.toString().equals(s.toString())) {
                        if (sb.length() > s.length()) {
                            // The caret goes after the typed character, plus one more if that spot
                            // became a space. Typing "1381" (start 3, before 0) rebuilds "138 1",
                            // sees a space at index 3, and moves the caret from 4 to 5, past the
                            // new "1".
                            int index = start + 1;
                            if (sb.charAt(start) == ' ') {
                                if (before == 0) {
                                    index++;
                                } else {
                                    etPhone.setText(sb.subSequence(0, sb.length() - 1));
                                    index--;
                                }
                            } else {
                                if (before == 1) {
                                    index--;
                                }
                            }
                            btnNext.setEnabled(true);
                            etPhone.setText(sb.toString());
                            etPhone.setSelection(index);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Chooses the mode from the "from" extra. Only the exact value "modifyPwd" switches to
     * password-change mode, and a null or empty value keeps the bind-phone title.
     */
    private void initData() {
        /**
         * 这个界面既用于绑定新手机号，也用于 修改密码，是通过传过来的from来区分
         */
        tv_title.setText(TITLE);
        mPhone = getIntent().getStringExtra("Phone");
        String from = getIntent().getStringExtra("from");
        isModify =  TextUtils.isEmpty(from) ? false : "modifyPwd".equals(from);
        if (isModify) {
            tv_title.setText(TITLEMODIFY);
            etPhone.setText(mPhone);
            // The number is fixed in this mode, so the captcha and code requests target only the
            // passed-in phone.
            etPhone.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
            // The keyboard is hidden after finish() using the field's window token.
            SystemUtils.hide_keyboard_from(instance, etPhone);
        } else if (v == btnNext) {
            SystemUtils.hide_keyboard_from(instance, etPhone);
            /**
             * 跳转到填写验证码界面之前，先请求图片验证码
             */
            requestVerifyImg();
        }
    }
    private void jumpToFillInVerifyCode() {
        Intent intent = new Intent(instance, ChangeBindPhoneActivity.class);
        // The display spaces are stripped so the next screen gets digits only, e.g. "138 1234
        // 5678" becomes "13812345678".
        intent.putExtra("Phone", etPhone.getText().toString().trim().replace(" ", ""));
        startActivity(intent);
    }

    /**
     * 请求图片验证码界面
     */
    public void requestVerifyImg() {
        // Each call builds a new dialog and replaces mDialog, so every callback below acts on the
        // dialog shown most recently.
        EventUtils.loginGetVerifyImg(this);
        mDialog = new XVerifyCodeDialog(instance);
        // Loads the captcha image for the digits-only number. clickListener reloads it when the
        // user asks for a new one.
        mDialog.setVerifyImg(etPhone.getText().toString().trim().replace(" ", ""), clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancelling re-enables Next so the flow can start over.
                btnNext.setEnabled(true);
            }
        });

        mDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty entry only shows a toast and keeps the dialog open.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    /**
                     * 修改密码流程
                     */
                    if (isModify) {
                        if (input == 1) {
                            requestCode();
                        } else {
                            requestCallCode();
                        }
                    } else {
                        verifyPhoneRegistered();
                    }

                }
            }
        });
        // Any progress dialog is closed before the captcha dialog appears.
        hideProgress();
        mDialog.show();
    }

    /**
     * Binding a new number first checks it on the server. verifyPhoneRegisteredCallBack continues
     * to the code request only on success.
     */
    private void verifyPhoneRegistered() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", etPhone.getText().toString().trim().replace(" ", ""));
        hfqHttp.post("https://www.lender.example/c/user/api/verifyphoneregistered/", params, verifyPhoneRegisteredCallBack);
    }

    private ProgressDialog mProgressBar;
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reloads the image for the typed number (in change-password mode the field holds mPhone).
            mDialog.setVerifyImg(etPhone.getText().toString().trim().replace(" ", ""), this);
        }
    };

    /**
     * Handles the SMS code response. The hint text set here is compared in the grow animation's
     * end listener, which decides whether to open the next screen.
     */
    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(org.json.JSONObject json) {
            super.onCallSuccess(json);
            String code = json.optString("code", "");
            String description = json.optString("description", "");
            // With code 01320017 the dialog stays open and shows the server's description. The
            // captcha is cleared so the same value is not resent.
            if ("01320017".equals(code)) {
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = json.optString("img_captcha_required");
                try {
                    // A failed dismiss is ignored so the hint still updates.
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // When the server asks for another captcha, a fresh dialog is opened and this flow
                // repeats.
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    tvHint.setText("短信验证码已发出，请注意查收");
                    tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    startHintAppearAnimation();
                }

            }
        }

        ;

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            try {
                mDialog.dismiss();
                btnNext.setEnabled(true);
                // Only messages with the "des" prefix and no HttpException are shown, with the
                // first three characters removed; e.g. "desBad number" shows "Bad number".
                if (error == null && msg != null && msg.startsWith("des")) {
                    tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tvHint.setText(msg.substring(3));
                    startHintAppearAnimation();
                }
            } catch (Exception e) {
            }
        }

        ;
    };
    /**
     * Selects the kind of code to request after the captcha: 1 means SMS, any other value means
     * voice.
     */
    private int input = 1;

    /**
     * Mirrors codeCallBack for the voice code, with two differences: the captcha is kept on code
     * 01320017, and Next is re-enabled on success. Its hint text differs from the SMS text, so the
     * animation end does not navigate.
     */
    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(org.json.JSONObject json) {
            super.onCallSuccess(json);
            String code = json.optString("code", "");
            String description = json.optString("description", "");
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = json.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }

                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    btnNext.setEnabled(true);
                    tvHint.setText("语音验证码已发出，请注意接听");
                    tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    startHintAppearAnimation();
                }
            }
        }

        ;

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            try {
                mDialog.dismiss();
                btnNext.setEnabled(true);
                // The hint colour turns to the info colour on every failure, even when no message
                // is shown.
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                if (error == null && msg != null && msg.startsWith("des")) {
                    tvHint.setText(msg.substring(3));
                    startHintAppearAnimation();
                }
            } catch (Exception e) {
            }
        }

        ;
    };


    public RequestCallBack verifyPhoneRegisteredCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            // Same branch as the dialog's confirm button; a number that passes the check goes on
            // to the code request.
            if (input == 1) {
                requestCode();
            } else {
                requestCallCode();
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            try {
                mDialog.dismiss();
                btnNext.setEnabled(true);
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // The explanatory dialog appears only when the failure message is exactly 01320044
                // and there was no HttpException. Other failures just close the captcha dialog.
                if (error == null && "01320044".equals(msg)) {
                    showMyDailog("手机号已被注册，请注销帐号后尝试或拨打客服4000-123-456");
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shows a non-cancelable dialog whose buttons reach dialogUtils through the field, which is
     * assigned before either button can be pressed.
     */
    private void showMyDailog(String content) {
        dialogUtils = new DialogUtils.Builder(this)
                .setCancle(false)
                .setContent(content)
                .setNegativeButton(R.string.negative_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismissDialog(dialogUtils);
                    }
                })
                .setPositiveButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismissDialog(dialogUtils);
                        // The call goes ahead only when the network is connected and isFastClick
                        // does not report the tap.
                        if (SystemUtils.isNetworkConnected(BindNewPhoneOrModifyPwdActivity.this) && !SystemUtils.isFastClick()) {
                            EventUtils.callPhone(BindNewPhoneOrModifyPwdActivity.this);
                            String number = "4000123456";
                            // ACTION_CALL dials straight away instead of opening the dialer, and
                            // Android requires the CALL_PHONE permission for it.
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
                            startActivity(intent);
                        }
                    }
                }).builed();
        dialogUtils.show();
    }

    /**
     * Requests a voice code from the same endpoint as requestCode. Only this request adds type 2,
     * which is how the two requests differ.
     */
    private void requestCallCode() {
        EventUtils.loginGetCallCode(this);
        HfqParams params = new HfqParams();
        // Password-change mode sends mPhone unchanged, while bind mode sends the field with its
        // display spaces removed.
        if (isModify){
            params.addParameter("phone", mPhone);
        }else{
            params.addParameter("phone", etPhone.getText().toString().trim().replace(" ", ""));
        }
        params.addParameter("img_captcha", verifyImgCode);
        params.addParameter("type", "2");
        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    /**
     * Requests an SMS code with the typed captcha. The reply goes to codeCallBack, which may ask
     * for a new captcha or start the hint animation.
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        HfqParams params = new HfqParams();
        if (isModify){
            params.addParameter("phone", mPhone);
        }else{
            params.addParameter("phone", etPhone.getText().toString().trim().replace(" ", ""));

        }

        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, codeCallBack);

    }

    private void startHintAppearAnimation() {
        // Clearing the current animation stops a running fade from hiding the new hint.
        tvHint.clearAnimation();
        // 定义从无到有0到1.0的动画
        if (appearAnima == null) {
            // Scales only vertically, from 0 to full height over 1.5 seconds. It is built once,
            // and its listener is reused on later calls.
            appearAnima = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            appearAnima.setDuration(1500);
            appearAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Navigation depends on the exact SMS hint string, so changing that text in
                    // codeCallBack without changing it here would stop the flow from advancing.
                    if (tvHint.getText().toString().equals("短信验证码已发出，请注意查收")) {
                        if (isModify){
                            // Password change continues to the password code screen with the
                            // original number. Bind mode continues to ChangeBindPhoneActivity
                            // through jumpToFillInVerifyCode.
                            Intent intent = new Intent(BindNewPhoneOrModifyPwdActivity.this,VerificationCodeModifyPwdActivity.class);
                            intent.putExtra("Phone",mPhone);
                            startActivity(intent);
                        }else{
                            jumpToFillInVerifyCode();
                        }

                    }
                    startFadeAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        tvHint.setAnimation(appearAnima);
        tvHint.setVisibility(View.VISIBLE);
        appearAnima.start();
    }

    private void startFadeAnimation() {
        tvHint.clearAnimation();
        // 定义从1.0到0的动画
        if (fadeAnima == null) {
            // The reverse of the appear animation: the hint collapses vertically over 5 seconds,
            // then its end listener makes it invisible.
            fadeAnima = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            fadeAnima.setDuration(5000);
            fadeAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the hint's space in the layout, so the other views do not
                    // shift when it disappears.
                    tvHint.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        tvHint.setAnimation(fadeAnima);
        fadeAnima.start();
    }

    /**
     * Reuses one non-cancelable progress dialog and only updates its message on later calls.
     */
    public void showProgress(String msg) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            try {
                // Errors from dismiss are ignored, so hideProgress can be called whether or not a
                // dialog is showing.
                mProgressBar.dismiss();
            } catch (Exception e) {
            }
        }
    }



}
