/*
 * Runs the phone-number step for registration or password recovery: the launching intent's action
 * picks the mode, and the next button asks the server whether the number is registered. Depending
 * on the mode and the answer, an image-captcha dialog opens, and submitting it posts a request for
 * an SMS or voice code. The server's answer is shown in tv_hint with a scale animation. When that
 * animation ends on one of the two code-sent texts, the phone, action and title go to
 * RegistGetVerifyCodeActivity. mPhone, verifyImgCode and mDialog are shared by these callbacks, so
 * the check must run before the dialog, and the dialog before either code request.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.AgreementActivity;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.WebAgreeProtocolActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.AnimationUtils;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XEditText;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Shows server results; when the hint animation ends, its text also decides whether to move to
     * the next screen.
     */
    private TextView tv_hint;
    private Button btn_next;
    private XEditText phone_et;
    private ImageView iv_back;
    private ImageView iv_clearText;
    private TextView tv_title;
    private Intent intent;
    /**
     * Mode from the launching intent: forgetPassWorld, bindNewPhone, or null or empty for
     * registration; jump forwards it unchanged.
     */
    private String action;
    /**
     * Phone number without separators, refreshed on each check and reused by the captcha dialog
     * and both code requests.
     */
    private String mPhone;
    private XVerifyCodeDialog mDialog;
    /**
     * Captcha text typed into the dialog and sent as img_captcha; the SMS path clears it when the
     * server answers with code 01320017.
     */
    private String verifyImgCode;
    /**
     * Chooses the channel when the captcha is submitted: 1 posts the SMS request, and any other
     * value posts the voice request.
     */
    private int input = 1;
    /**
     * Set only in forget-password mode, so jump passes a null Title in every other mode.
     */
    private String mTitle;
    private LinearLayout llTipsRegist;
    private TextView tvLabelRegist;
    private TextView tvNoticeAgreeRegist;
    private TextView tv_private_agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regire);
        // The action must be read before initData, which branches on it.
        intent = getIntent();
        action = intent.getAction();
        initView();
        initData();
    }

    private void initData() {
        if ("forgetPassWorld".equals(action)) {
            tv_title.setText("忘记密码");
            mTitle = "忘记密码";
        } else if ("bindNewPhone".equals(action)) {
            tv_title.setText("绑定新手机号码");
        } else {// 注册
            // Both registration branches set the button label and show the tips row; only the
            // title depends on whether a stored nickname exists.
            if (PrefrenceUtils.contains("nickname")) {
                tv_title.setText("创建新账号");
                btn_next.setText("注册");
                llTipsRegist.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText("注册");
                btn_next.setText("注册");
                llTipsRegist.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        phone_et = (XEditText) findViewById(R.id.phone_et);
        llTipsRegist = (LinearLayout) findViewById(R.id.ll_tips_regist);
        tvLabelRegist = (TextView) findViewById(R.id.tv_label_regist);
        tvNoticeAgreeRegist = (TextView) findViewById(R.id.tv_notice_agree_regist);
        tv_private_agree = (TextView) findViewById(R.id.tv_private_agree);
        iv_clearText = (ImageView) findViewById(R.id.iv_clearText);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_clearText.setOnClickListener(this);
        tvNoticeAgreeRegist.setOnClickListener(this);
        tv_private_agree.setOnClickListener(this);

        // Next is enabled only while the field holds at least 13 characters, counted on the text
        // as displayed rather than on the separator-free value posted later.
        phone_et.setOnTextChangeListener(new XEditText.OnTextChangeListener() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() < 13) {
                    btn_next.setEnabled(false);
                } else {
                    btn_next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
            SystemUtils.hide_keyboard_from(instance, phone_et);
        } else if (v == iv_clearText) {
            phone_et.setText("");
            // Re-enables the field, which a successful code request disables.
            phone_et.setEnabled(true);
        } else if (v == btn_next) {
            // Only registration (null or empty action) and forget-password start the check, so in
            // bindNewPhone mode this button does nothing.
            if (action == null || "".equals(action)) { // 注册
                reqPhoneState();
            } else if ("forgetPassWorld".equals(action)) {// 忘记密码
                reqPhoneState();
            }
        } else if (v == tvNoticeAgreeRegist) {
            Intent intent = new Intent(instance,
                    WebAgreeProtocolActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_private_agree) {
            Intent webIntent = new Intent(this,
                    AgreementActivity.class);
            startActivity(webIntent);
        }
    }

    /**
     * 检查手机号码是否被注册过
     */
    private void reqPhoneState() {
        mPhone = phone_et.getNonSeparatorText();
        // The guards return without showing progress; only checkPhone tells the user why, with a
        // toast for a bad number.
        if (!checkPhone() || !SystemUtils.isNetworkConnected(RegisterActivity.this)
                || SystemUtils.isFastClick()) {
            return;
        }
        startProgress("请稍等。。。");
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        hfqHttp.post("https://www.shop.example/c/user/api/verifyphoneregistered/", params, new HfqLoginCallBack() {
            // Success means the number is not registered. Registration goes on to the captcha, and
            // forget-password reports that the user does not exist. An empty action is non-null
            // and not forgetPassWorld, so it also sets the not-registered hint before the dialog;
            // a null action opens the dialog directly.
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                stopProgress();
                if (action != null) {
                    if (!action.equals("forgetPassWorld")) {
                        tv_hint.setText("该用户还未注册");
                        requestVerifyImg();
                    } else {
                        tv_hint.setBackgroundColor(getResources().getColor(
                                R.color.hint_info));
                        tv_hint.setText("用户不存在");
                        startHintAppearAnimation();
                    }
                } else {
                    requestVerifyImg();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                stopProgress();
                // Only an exception-free failure with code 01320044 is handled; any other failure
                // just hides the progress. Here the roles flip: forget-password goes on to the
                // captcha, while registration shows an already-registered hint, worded differently
                // for an empty and a null action.
                if (e == null && "01320044".equals(s)) {
                    // 该手机号已被注册
                    stopProgress();
                    if (action != null) {
                        if (!action.equals("forgetPassWorld")) {
                            tv_hint.setBackgroundColor(getResources().getColor(
                                    R.color.hint_info));
                            tv_hint.setText("该用户已注册");
                            startHintAppearAnimation();
                        } else {
                            requestVerifyImg();
                        }
                    } else {
                        tv_hint.setBackgroundColor(getResources().getColor(
                                R.color.hint_info));
                        tv_hint.setText("用户已存在");
                        startHintAppearAnimation();
                    }
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in mDialog, so the code callbacks always
     * dismiss or annotate the most recent dialog.
     */
    public void requestVerifyImg() {
        EventUtils.loginGetVerifyImg(this);
        mDialog = new XVerifyCodeDialog(instance);
        mDialog.setVerifyImg(mPhone, clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancelling re-enables next so the check can be repeated.
                btn_next.setEnabled(true);
            }
        });
        mDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty entry only shows a toast; no request is sent and the dialog stays open.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    if (input == 1) { // 短信验证
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                }
            }
        });
        // Progress is stopped before the dialog appears, because this method is also reached from
        // callCodeCallBack when the server asks for a new captcha.
        stopProgress();
        mDialog.show();
    }

    private void requestCallCode() {
        EventUtils.loginGetCallCode(this);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        // This parameter is the only difference from requestCode, which posts the same phone and
        // captcha to the same URL.
        params.addParameter("type", "2");
        hfqHttp.post("https://www.shop.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://www.shop.example/c/reqcaptcha/", params, codeCallBack);
    }

    /**
     * Tap handler for the captcha image: it reloads the image for mPhone and passes itself again,
     * so every later tap reloads too.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDialog.setVerifyImg(mPhone, this);
        }
    };

    /**
     * On code 01320017 the dialog stays open, shows the server's description and the typed code is
     * cleared. Otherwise the dialog is dismissed and, unless img_captcha_required is 1, the field
     * is locked and the sent hint animates, which leads to jump.
     */
    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String des = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                verifyImgCode = "";
                mDialog.setErrorMessage(des);
            } else {
                String imgCaptchaRequired = jsonObject
                        .optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // When img_captcha_required is 1, nothing follows the dismissal here: no hint, no
                // jump and no new dialog, unlike callCodeCallBack.
                if (!imgCaptchaRequired.equals("1")) {// 图片验证码通过
                    phone_et.setEnabled(false);
                    // startHintAppearAnimation compares against this exact text to decide on jump,
                    // so the two strings must change together.
                    tv_hint.setText("短信验证码已发出，请注意查收");
                    tv_hint.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    startHintAppearAnimation();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                btn_next.setEnabled(true);
                // Only exception-free failures whose message starts with des show a hint, using
                // the text after those three characters; for example desToo many requests displays
                // Too many requests.
                if (e == null) {
                    if (s != null && s.startsWith("des")) {
                        tv_hint.setBackgroundColor(getResources().getColor(
                                R.color.hint_info));
                        tv_hint.setText(s.substring(3));
                        startHintAppearAnimation();
                        return;
                    }
                    return;
                }
            } catch (Exception e1) {
            }
        }
    };

    /**
     * Unlike codeCallBack, it keeps verifyImgCode on code 01320017, and it opens a fresh captcha
     * dialog when img_captcha_required is 1.
     */
    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String des = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(des);
            } else {
                String imgCaptchaRequired = jsonObject
                        .optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                if (imgCaptchaRequired.equals("1")) {// 1表示图片验证码没有通过
                    requestVerifyImg();
                } else {
                    phone_et.setEnabled(false);
                    btn_next.setEnabled(true);
                    tv_hint.setText("语音验证码已发出，请注意接听");
                    tv_hint.setBackgroundColor(getResources().getColor(
                            R.color.main_color));
                    startHintAppearAnimation();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                btn_next.setEnabled(true);
                // The hint background switches to hint_info on every failure, even when no new
                // text is shown.
                tv_hint.setBackgroundColor(getResources().getColor(
                        R.color.hint_info));
                if (e == null && s != null && s.startsWith("des")) {
                    tv_hint.setText(s.substring(3));
                    startHintAppearAnimation();
                    return;
                }
            } catch (Exception e1) {
            }
        }
    };

    /**
     * Runs when the scale animation ends. Only the two code-sent texts lead to jump, so the text
     * set just before this call acts as the outcome.
     */
    private void startHintAppearAnimation() {
        AnimationUtils.startScaleAnimation(tv_hint,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String resultCode = tv_hint.getText().toString();
                        if (resultCode
                                .equals("短信验证码已发出，请注意查收")
                                || resultCode
                                .equals("语音验证码已发出，请注意接听")) {
                            // jump finishes the activity before the animation is stopped on
                            // tv_hint.
                            jump();
                            AnimationUtils.stopScaleAnimation(tv_hint);
                        } else {
                            AnimationUtils.stopScaleAnimation(tv_hint);
                        }

                    }
                });
    }

    /**
     * Sends the separator-free phone, the original action and mTitle to the code-entry screen,
     * then finishes this one so back does not return here.
     */
    private void jump() {
        Intent intent = new Intent(instance,
                RegistGetVerifyCodeActivity.class);
        intent.putExtra("phone", mPhone);
        intent.setAction(action);
        intent.putExtra("Title", mTitle);
        startActivity(intent);
        finish();
    }

    private boolean checkPhone() {
        mPhone = phone_et.getNonSeparatorText();
        // On an invalid number a toast is shown, and reqPhoneState returns before any request.
        if (!RegexUtils.checkPhone(mPhone)) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

}
