/*
 * Confirms the phone number stored for the signed-in user by sending a verification code to it.
 * initView fills the read-only phone field from UserManager. Tapping next validates the number,
 * checks the user on the server, and opens an image captcha dialog whose confirm button requests
 * an SMS or voice code. The response callbacks either keep the dialog open with an error, reopen a
 * fresh captcha, or write a hint and animate it. The end of that animation opens
 * LockVerifyCodeActivity only when the hint holds one of the two success texts, and mPhone,
 * mDialog and verifyImgCode are shared by all these steps.
 */
package com.belrelix.locklibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.AnimationUtils;
import com.belrelix.commonlibrary.commonutil.AppManager;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XEditText;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.locklibrary.R;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class PhoneVerifyActivity extends BaseActivity implements View.OnClickListener {

    private Button btnNext;
    private XEditText etPhone;
    private TextView tvHint;
    private TextView tvTtitle;
    /**
     * Replaced by a new dialog each time reqVerifyImgCode runs, so the callbacks act on whichever
     * dialog was created last.
     */
    private XVerifyCodeDialog mDialog;
    private java.lang.String verifyImgCode;
    /**
     * Selects the code channel when the captcha is confirmed: 1 requests an SMS code through
     * requestCode, and any other value requests a voice code through requestCallCode.
     */
    private int input = 1;
    /**
     * Set from the trimmed field text when next is tapped. Every request and the captcha image
     * loader use it, so it must be set before any of them run.
     */
    private java.lang.String mPhone;
    private TextView tv_pwdLogin;

    /**
     * Passing true for isPwdSet hides the link that switches to password verification.
     */
    public static void toIntent(Context context, boolean isPwdSet) {
        Intent intent = new Intent(context, PhoneVerifyActivity.class);
        intent.putExtra("isSetPwd", isPwdSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        AppManager.getAppManager().addActivity(this);
        initTitleBar();
        initView();
    }

    private void initView() {
        tvHint = (TextView) findViewById(R.id.tv_hint);
        etPhone = (XEditText) findViewById(R.id.et_phone);
        etPhone.setSeparator("");
        // The field can't be edited or focused; its text is filled from UserManager below.
        etPhone.setEnabled(false);
        etPhone.setFocusable(false);
        // The watcher is attached before the stored phone is written into the field, so setText
        // already runs it and sets the next button's enabled state.
        etPhone.addTextChangedListener(new EditTextListener());
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        etPhone.setText(UserManager.getUserPhone());
        tv_pwdLogin = (TextView) findViewById(R.id.tv_pwdlogin);
        tv_pwdLogin.setOnClickListener(this);
        boolean isSetPwd = getIntent().getBooleanExtra("isSetPwd", false);
        if (isSetPwd) {
            tv_pwdLogin.setVisibility(View.GONE);
        } else {
            tv_pwdLogin.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTtitle = (TextView) findViewById(R.id.tv_title);
        tvTtitle.setText("登录验证");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            // The number is trimmed, then checked for emptiness and against RegexUtils.checkPhone.
            // Only a number that passes both checks reaches the server.
            mPhone = etPhone.getText().toString().trim();
            if (!TextUtils.isEmpty(mPhone)) {
                if (!RegexUtils.checkPhone(mPhone)) {
                    ToastTools.showToast("手机号码格式不正确");
                } else {
                    reqCheckUser();
                }
            } else {
                ToastTools.showToast("请输入手机号码");
            }
        } else if (v.getId() == R.id.tv_pwdlogin) {
            // Switches to password verification and closes this screen.
            PwdVerifyActivity.toIntent(this);
            finish();
        }
    }

    private class EditTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The next button is enabled only for 11 or more characters; for example, a 10-digit
            // text keeps it disabled.
            if (s.toString().length() <= 10) {
                btnNext.setEnabled(false);

            } else {
                btnNext.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 校验手机号对应的用户
     */
    private void reqCheckUser() {
        // On success the captcha dialog opens. This callback overrides no failure handling, so
        // failures are left to HfqRequestCallBack.
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);

        hfqHttp.post("https://www.lockservice.example/c/doorlock/api/checkuser/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                reqVerifyImgCode();

            }
        });

    }

    /**
     * 获取图形验正框
     */
    private void reqVerifyImgCode() {
        mDialog = new XVerifyCodeDialog(instance);
        // clickListener reloads the captcha image for this phone when the image is tapped.
        mDialog.setVerifyImg(mPhone, clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancelling the dialog re-enables next so the user can start again.
                btnNext.setEnabled(true);

            }
        });

        mDialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty captcha answer keeps the dialog open with a toast, and no request is
                // sent.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    if (input == 1) {
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                }

            }
        });
        hiddenXProgressBar();
        mDialog.show();
    }

    /**
     * 请求语音验正码
     */
    private void requestCallCode() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        // Type 2 is sent only with the voice request; requestCode posts to the same endpoint
        // without a type.
        params.addParameter("type", "2");

        hfqHttp.post("https://www.lockservice.example/c/reqcaptcha/", params, callCodeCallBack);

    }

    /**
     * 发送验正码成功及失败的回调
     */
    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {


        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            java.lang.String code = jsonObject.optString("code", "");
            java.lang.String description = jsonObject.optString("description", "");

            // A response code equal to this fixed value leaves the dialog open and shows the
            // server's description in it, so the user can retry the captcha. Any other code counts
            // as sent.
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {

                jsonObject.optString("img_captcha_required");

                // A failure to dismiss is caught and ignored, so the hint is still written and
                // animated.
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }
                // This text must match the string compared in setAnimaiton, or the code-entry
                // screen will not open.
                tvHint.setText("语音验证码已发出，请注意接听");
                tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                setAnimaiton();
            }


        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // A message is shown only when there is no exception and the string starts with
                // des. The first three characters are stripped, so desABC shows ABC.
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setText(s.substring(3));
                    setAnimaiton();

                }
            } catch (Exception ex) {

            }
        }
    };
    /**
     * 发送验正码成功及失败的回调
     */
    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            java.lang.String code = jsonObject.optString("code", "");
            java.lang.String description = jsonObject.optString("description", "");

            // Besides the error being shown, the stored captcha answer is cleared.
            if ("01320017".equals(code)) {
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {

                java.lang.String img_captcha_required = jsonObject.optString("img_captcha_required");

                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // When the server asks for another image captcha, a new dialog opens and no hint
                // is shown, so the code-entry screen is not reached yet.
                if (img_captcha_required.equals("1")) {
                    reqVerifyImgCode();
                    return;
                }
                // Must match the SMS text compared in setAnimaiton.
                tvHint.setText("短信验证码已发出，请注意查收");
                tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                setAnimaiton();
            }

        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                // Unlike the voice failure path, this one re-enables next and sets the hint colour
                // only when a message is shown.
                btnNext.setEnabled(true);
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tvHint.setText(s.substring(3));
                    setAnimaiton();
                }

            } catch (Exception ex) {

            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing itself as the listener keeps later taps on the new image reloading it as
            // well.
            mDialog.setVerifyImg(mPhone, this);
        }
    };

    private void setAnimaiton() {
        AnimationUtils.startScaleAnimation(tvHint, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hint is read before it is hidden. Only the two success texts open
                // LockVerifyCodeActivity with mPhone, so failure messages just disappear after the
                // animation.
                java.lang.String hint = tvHint.getText().toString().trim();
                tvHint.setVisibility(View.INVISIBLE);
                if (hint.equals("语音验证码已发出，请注意接听") || hint.equals("短信验证码已发出，请注意查收")) {
                    LockVerifyCodeActivity.toIntent(PhoneVerifyActivity.this, mPhone);
                }
                AnimationUtils.stopScaleAnimation(tvHint);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * 正是发送验证码
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);

        hfqHttp.post("https://www.lockservice.example/c/reqcaptcha/", params, codeCallBack);
    }


}
