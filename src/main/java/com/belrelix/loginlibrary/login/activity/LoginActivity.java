/*
 * Drives a phone login screen with two modes, password and SMS or voice code, plus QQ, WeChat and
 * Weibo sign-in through ShareSDKManager; started with a non-empty intent action other than MAIN,
 * it becomes a screen for binding an existing account. Password login posts the encrypted password
 * and goes straight to finalLoginSuccess. Code login fetches a code behind an image-captcha
 * dialog, then on submit checks registration, verifies the code and asks whether a password is set
 * before succeeding or opening SetPwdActivity. Third-party login asks the server whether the
 * external account is known and either logs in or hands over to LoginAfterThirdPartyActivity.
 * Every success writes 登录成功 into tv_hint and animates it, and navigation happens only when that
 * animation ends, so the hint text doubles as the success signal. Fields such as mPhone, mDialog,
 * action, isLoginType and the third-party userId, channel and intent are filled by earlier steps
 * and read by later callbacks.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.AgreementActivity;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonbase.WebAgreeProtocolActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.AnimationUtils;
import com.belrelix.commonlibrary.commonutil.ApiException;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.RelativeLayoutView;
import com.belrelix.commonlibrary.commonwidget.customizeview.XEditText;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.belrelix.loginlibrary.login.manager.ShareSDKManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.UploadLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click listener, countdown-timer listener and receiver of ShareSDK authorisation
 * results.
 */
public class LoginActivity extends BaseActivity implements
        OnDownTimerListener,
        View.OnClickListener,
        ShareSDKManager.ResultCallback {
    private TextView tv_register, tv_passworldLogin, tv_notice_agree, tv_hint, tv_login_title, tv_private_agree,
            tv_forgetpwd, tv_obtainCode, tv_fasterLogin, tv_third_party_notice;
    private Button login_btn, tv_second;
    private EditText et_code, et_passworld;
    private ImageView iv_back, iv_eye;
    private XEditText phone_et;
    /**
     * Recreated on every requestVerifyImg call; the code callbacks dismiss or annotate whichever
     * dialog is current, so they assume one was opened first.
     */
    private XVerifyCodeDialog mDialog;
    private RelativeLayoutView rlV;
    private LinearLayout ll_topTitle, layoutPwd, rl_tips;
    private RelativeLayout rl_inputCode, rl_line;
    /**
     * Created just before each code request and started only when the server accepts it;
     * onTimerStop sets it back to null.
     */
    private SecurityCountDownTimer mSecurityCountDownTimer;
    /**
     * mPhone is refreshed from the phone field with separators removed by checkPhone and the click
     * handlers; verifyImgCode holds the image captcha typed in the dialog and goes out with each
     * code request.
     */
    private String mPhone, verifyImgCode, mCode;
    private String mClientId;
    private View fasterLine, passworldLine;
    /**
     * Action of the launch intent; any non-empty value other than android.intent.action.MAIN puts
     * the screen into binding mode, and the third-party extras are then read from the launch
     * intent.
     */
    private String action;
    /**
     * userId is set by checkThreePartUser and read again by checkThreePartUserCallBack when it
     * posts the third-party login.
     */
    private String userId, login_source;
    /**
     * Prepared by checkThreePartUser for LoginAfterThirdPartyActivity and started only when the
     * check response has a state other than 1.
     */
    private Intent intent;
    private RelativeLayout rl_otherLogin;
    private LinearLayout ll_loginTypte;
    private ShareSDKManager shareSDKManager;
    /**
     * Set once a third-party login succeeds; onAnimationEnd reads it to choose backToHome over
     * jump.
     */
    private boolean isThreePartyLoginSuccess;
    /**
     * Holds the login_source value wx, qq or wb chosen in checkThreePartUser for the follow-up
     * login request.
     */
    String channel = "";
    //1为短信验证码，其他为语音验证码
    private int input = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_test);
        // PrefrenceUtils is constructed on the config file before any of the static PrefrenceUtils
        // calls this screen makes later.
        new PrefrenceUtils(this, "config", Context.MODE_PRIVATE);
        mClientId = JPushInterface.getRegistrationID(instance);
        // initView runs before initData, so the first updataState call still sees action as null
        // and shows the forget-password link; initData then hides it for binding mode.
        initView();
        initData();
    }

    /**
     * Registers this activity as the ShareSDK result receiver and, in binding mode, hides
     * forget-password, register and the third-party row, retitles the screen and names the
     * platform being bound.
     */
    private void initData() {
        shareSDKManager = new ShareSDKManager();
        shareSDKManager.setResulCallback(this);
        action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && !"android.intent.action.MAIN".equals(action)) {
            tv_forgetpwd.setVisibility(View.INVISIBLE);
            tv_register.setVisibility(View.GONE);
            hideBottomLayout();
            tv_login_title.setText("绑定已有账号");
            setNoticeText();
        }
    }

    /**
     * Fills the third_party_notice format string with the platform name from action; any action
     * other than the Weibo and WeChat ones falls through to QQ.
     */
    private void setNoticeText() {
        tv_third_party_notice.setVisibility(View.VISIBLE);
        if (action.equals("action_login_weibo")) {
            tv_third_party_notice.setText(String.format(getResources().getString(R.string.third_party_notice), "微博"));
        } else if (action.equals("action_login_wechat")) {
            tv_third_party_notice.setText(String.format(getResources().getString(R.string.third_party_notice), "微信"));
        } else {
            tv_third_party_notice.setText(String.format(getResources().getString(R.string.third_party_notice), "QQ"));
        }
    }

    /**
     * Looks up every view, masks the password field, puts the screen in the mode given by
     * isLoginType (false, so password mode, at first) and registers the listeners. The two
     * TextWatchers both drive login_btn, so whichever field changed last decides whether the
     * button is enabled.
     */
    private void initView() {
        tv_third_party_notice = (TextView) findViewById(R.id.tv_third_party_notice);
        tv_login_title = (TextView) findViewById(R.id.tv_login_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_notice_agree = (TextView) findViewById(R.id.tv_notice_agree);
        tv_private_agree = (TextView) findViewById(R.id.tv_private_agree);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_passworldLogin = (TextView) findViewById(R.id.tv_passworldLogin);
        tv_fasterLogin = (TextView) findViewById(R.id.tv_fasterLogin);
        fasterLine = (View) findViewById(R.id.line_faster);
        passworldLine = (View) findViewById(R.id.line_passworld);
        phone_et = (XEditText) findViewById(R.id.phone_et);
        tv_obtainCode = (TextView) findViewById(R.id.tv_obtainCode);
        tv_second = (Button) findViewById(R.id.tv_second);
        et_code = (EditText) findViewById(R.id.et_code);
        login_btn = (Button) findViewById(R.id.login_btn);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        rlV = (RelativeLayoutView) findViewById(R.id.rlV);
        ll_topTitle = (LinearLayout) findViewById(R.id.ll_topTitle);
        rl_inputCode = (RelativeLayout) findViewById(R.id.rl_inputCode);
        layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
        rl_line = (RelativeLayout) findViewById(R.id.rl_line);
        rl_tips = (LinearLayout) findViewById(R.id.rl_tips);
        et_passworld = (EditText) findViewById(R.id.et_passworld);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetPassworld);
        // Masked from the start to match isHidden being false, so the first eye tap reveals the
        // text.
        et_passworld.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ll_loginTypte = (LinearLayout) findViewById(R.id.ll_loginTypte);
        rl_otherLogin = (RelativeLayout) findViewById(R.id.rl_otherLogin);
        //初始化输入框状态
        updataState(isLoginType);
        iv_back.setOnClickListener(this);
        tv_notice_agree.setOnClickListener(this);
        tv_private_agree.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_passworldLogin.setOnClickListener(this);
        tv_fasterLogin.setOnClickListener(this);
        tv_obtainCode.setOnClickListener(this);
        tv_second.setOnClickListener(this);
        iv_eye.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        et_passworld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a 5-character password disables the button, 6 to 16 characters enable
                // it, and a 17th character disables it again.
                if (s.length() >= 6 && s.length() <= 16) {
                    login_btn.setEnabled(true);
                } else {
                    login_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 6 enables login; checkCode later checks only that the
                // code is non-empty.
                if (s.length() == 6) {
                    login_btn.setEnabled(true);
                } else {
                    login_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the layout listener reports a key other than 0, the header, divider, tips and
        // third-party row collapse. On key 0 they come back once the soft keyboard is no longer
        // showing.
        rlV.setKayBordStateListener(new RelativeLayoutView.KayBordStateListener() {
            @Override
            public void stateChange(int key) {
                boolean isPop = SystemUtils.isSoftShowing(LoginActivity.this);
                if (key == 0) {
                    // Restoring only when ll_topTitle is GONE makes repeated key 0 events do
                    // nothing.
                    if (!isPop && ll_topTitle.getVisibility() == View.GONE) {
                        ll_topTitle.setVisibility(View.VISIBLE);
                        if (rl_line.getVisibility() == View.GONE) {
                            rl_line.setVisibility(View.VISIBLE);
                        }
                        if (rl_tips.getVisibility() == View.GONE) {
                            rl_tips.setVisibility(View.VISIBLE);
                        }
                        // Here any non-empty action, MAIN included, keeps the bottom row hidden
                        // and the forget link invisible.
                        if (!TextUtils.isEmpty(action)) {
                            hideBottomLayout();
                            tv_forgetpwd.setVisibility(View.INVISIBLE);
                        } else {
                            showBottomLayout();
                        }
                    }
                } else {
                    if (ll_topTitle.getVisibility() == View.VISIBLE) {
                        ll_topTitle.setVisibility(View.GONE);
                        if (rl_line.getVisibility() == View.VISIBLE) {
                            rl_line.setVisibility(View.GONE);
                        }
                        if (rl_tips.getVisibility() == View.VISIBLE) {
                            rl_tips.setVisibility(View.GONE);
                        }
                        hideBottomLayout();
                        if (!TextUtils.isEmpty(action)) {
                            tv_forgetpwd.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each toggle acts only from the opposite state and uses INVISIBLE rather than GONE, so the
     * row keeps its layout space while hidden.
     */
    private void showBottomLayout() {
        if (ll_loginTypte.getVisibility() == View.INVISIBLE) {
            rl_otherLogin.setVisibility(View.VISIBLE);
            ll_loginTypte.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomLayout() {
        if (ll_loginTypte.getVisibility() == View.VISIBLE) {
            ll_loginTypte.setVisibility(View.INVISIBLE);
            rl_otherLogin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * false selects password mode and true selects SMS code mode. Either way the phone field and
     * the new mode's input are cleared, the other input block is hidden, and the chosen tab gets
     * the highlight colour and its underline. The forget-password link shows only in password mode
     * with an empty action.
     */
    private void updataState(boolean loginType) {
        if (!loginType) {
            phone_et.setText("");
            et_passworld.setText("");
            rl_inputCode.setVisibility(View.GONE);
            layoutPwd.setVisibility(View.VISIBLE);
            tv_passworldLogin.setTextColor(Color.parseColor("#3CD1C1"));
            tv_fasterLogin.setTextColor(Color.parseColor("#999999"));
            passworldLine.setVisibility(View.VISIBLE);
            fasterLine.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(action)) {
                tv_forgetpwd.setVisibility(View.INVISIBLE);
            } else {
                tv_forgetpwd.setVisibility(View.VISIBLE);
            }
        } else {
            phone_et.setText("");
            et_code.setText("");
            rl_inputCode.setVisibility(View.VISIBLE);
            layoutPwd.setVisibility(View.GONE);
            tv_passworldLogin.setTextColor(Color.parseColor("#999999"));
            tv_fasterLogin.setTextColor(Color.parseColor("#3CD1C1"));
            fasterLine.setVisibility(View.VISIBLE);
            passworldLine.setVisibility(View.GONE);
            tv_forgetpwd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches by view identity, except the private-agreement branch, which compares ids.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            onBackPressed();
        } else if (v == tv_notice_agree) {
            EventUtils.agreeProtocol(LoginActivity.this, 0);
            Intent intent = new Intent(instance, WebAgreeProtocolActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_private_agree) {
            Intent webIntent = new Intent(this, AgreementActivity.class);
            startActivity(webIntent);
        } else if (v == tv_register) {
            jumpRegister();
        } else if (v == tv_passworldLogin) {
            isLoginType = false;
            updataState(isLoginType);
        } else if (v == tv_fasterLogin) {
            isLoginType = true;
            updataState(isLoginType);
        } else if (v == iv_eye) {
            pwdHitAndVisable();
        } else if (v == tv_obtainCode) {
            // Only an empty number is rejected here; the full format check through RegexUtils
            // waits for the login button.
            mPhone = phone_et.getNonSeparatorText();
            if (!"".equals(mPhone)) {
                requestVerifyImg();
            } else
                ToastTools.showToast("请输入手机号");
        } else if (v == tv_second) {
            mPhone = phone_et.getNonSeparatorText();
            // tv_second re-requests only after onTimerStop has set its text to 重新获取, so taps
            // during the countdown are ignored.
            if (tv_second.getText().toString().equals("重新获取")) {
                et_code.setText("");
                requestVerifyImg();
            }
        } else if (v == login_btn) {
            EventUtils.loginCommit(this);
            // Code login starts with the registration check, while password login posts directly.
            if (isLoginType) {
                reqPhoneState();
            } else {
                reqPwdLogin();
            }

        } else if (v == tv_forgetpwd) {
            EventUtils.forgetPwd(this);
            forgetPassWorld();
        }
    }

    private boolean isHidden = false;

    /**
     * isHidden false means the password is currently masked: the tap shows it with the open eye,
     * and the flag flips so the next tap masks it again.
     */
    private void pwdHitAndVisable() {
        if (!isHidden) {
            iv_eye.setBackgroundResource(R.drawable.ic_eye_open);
            et_passworld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            iv_eye.setBackgroundResource(R.drawable.ic_eye_close);
            et_passworld.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Forces a redraw after the transformation method is swapped.
        et_passworld.postInvalidate();
        isHidden = !isHidden;
    }

    /**
     * Opens RegisterActivity with action forgetPassWorld and finishes this screen, so Back from
     * there does not return here.
     */
    private void forgetPassWorld() {
        Intent intent = new Intent(instance, RegisterActivity.class);
        intent.setAction("forgetPassWorld");
        startActivity(intent);
        this.finish();
    }

    //账号密码登录
    public RequestCallBack pwdLoginCallBack = new HfqLoginCallBack() {
        // Success hands the response to finalLoginSuccess, which stores the user and starts the
        // animation that later navigates.
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            finalLoginSuccess(response);
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

            // A transport exception goes to ApiException.detalException. With no exception, s is
            // the server message: the progress indicator stops and the message is shown in the
            // hint on the error background, while an empty message shows nothing.
            if (e != null) {
                ApiException.detalException(e);
            } else {
                super.onFailure(e, s);
                stopProgress();
                if (!TextUtils.isEmpty(s)) {
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tv_hint.setText(s);
                    startHintAppearAnimation();
                }
            }
        }
    };
    /**
     * isOldUser is set when the registration check fails with 01320044 and is passed on to
     * SetPwdActivity; isOldUserNeverSetPwd is set when userpwdset succeeds and makes jump go home
     * instead of to SetPwdActivity.
     */
    private boolean isOldUser = false, isOldUserNeverSetPwd = false;

    /**
     * Returns without a request when the phone fails RegexUtils, the network is down or the tap
     * counts as a fast click; the phone check runs first, so an invalid number always gets its
     * toast.
     */
    public void reqPwdLogin() {
        String mPassworld = et_passworld.getText().toString().trim();
        mPhone = phone_et.getNonSeparatorText();
        if (!checkPhone())
            return;
        if (!SystemUtils.isNetworkConnected(this))
            return;
        if (SystemUtils.isFastClick()) {
            return;
        }
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        //绑定三方账号时附带三方信息
        if (!TextUtils.isEmpty(action) && !"android.intent.action.MAIN".equals(action)) {
            // Binding mode forwards the launch extras with the login. login_source qq maps the
            // nickname to qq_nick_name, wx to wx_nick_name and any other value to wb_nick_name.
            String source_id = getIntent().getStringExtra("source_id");
            String login_source = getIntent().getStringExtra("login_source");
            String nickNameKey = "";
            String nickname = getIntent().getStringExtra("nickname");
            params.addParameter("login_source", login_source);
            if (login_source.equals("qq")) {
                nickNameKey = "qq_nick_name";
            } else if (login_source.equals("wx")) {
                nickNameKey = "wx_nick_name";
            } else {
                nickNameKey = "wb_nick_name";
            }
            params.addParameter(nickNameKey, nickname);
            params.addParameter("source_id", source_id);
        }
        // The password, trimmed above, is passed through EncryptUtils.Encrypt before it is posted.
        params.addParameter("password", EncryptUtils.Encrypt(mPassworld, ""));
        hfqHttp.post("https://www.lender.example/c/user/api/pwdlogin/", params, pwdLoginCallBack);
    }

    /**
     * First step of code login. Whatever the registration check returns, checkVerfiyCode follows;
     * the answer matters only when a failure with no exception carries message 01320044, which
     * marks the user as old for SetPwdActivity.
     */
    private void reqPhoneState() {
        String phone = phone_et.getNonSeparatorText();
        mPhone = phone;
        if (!checkPhone())
            return;
        if (!SystemUtils.isNetworkConnected(this))
            return;
        if (SystemUtils.isFastClick()) {
            return;
        }
        HfqParams hfqParams = new HfqParams();
        hfqParams.addParameter("phone", phone);
        hfqHttp.post("https://www.lender.example/c/user/api/verifyphoneregistered/", hfqParams, new HfqLoginCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                checkVerfiyCode();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                super.onFailure(e, s);
                if (e == null) {
                    if ("01320044".equals(s)) {
                        isOldUser = true;
                    }
                }
                checkVerfiyCode();
            }
        });

    }

    /**
     * Opens a fresh image-captcha dialog for mPhone. Tapping the image reloads it through
     * clickListener, and cancel re-enables both code buttons. Confirm refuses an empty entry and
     * otherwise requests an SMS code when input is 1 or a voice code for any other value.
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
                tv_obtainCode.setEnabled(true);
                tv_second.setEnabled(true);
            }
        });
        mDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                    return;
                } else {
                    if (input == 1) {
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                }
            }
        });
        // Any running progress indicator is stopped before the dialog appears.
        stopProgress();
        mDialog.show();
    }

    /**
     * 请求语音验证码
     */
    private void requestCallCode() {
        // Same request as requestCode plus type 2. The countdown timer is bound to tv_second now,
        // but only callCodeCallBack starts it, and only on success.
        EventUtils.loginGetCallCode(this);
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        params.addParameter("type", "2");
        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {

        // Code 01320017 keeps the dialog open with the server description. Otherwise the dialog
        // closes: img_captcha_required 1 opens a new captcha dialog, and any other value reveals
        // the code input, greys tv_second, starts the countdown and announces the voice call.
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    // An exception from dismiss is swallowed so the rest of the handler still
                    // runs.
                    mDialog.dismiss();
                } catch (Exception e) {

                }
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    tv_obtainCode.setVisibility(View.GONE);
                    tv_second.setVisibility(View.VISIBLE);
                    tv_obtainCode.setEnabled(true);
                    tv_second.setEnabled(true);
                    et_code.setVisibility(View.VISIBLE);
                    et_code.setFocusable(true);
                    et_code.setFocusableInTouchMode(true);
                    et_code.requestFocus();
                    tv_second.setTextColor(Color.parseColor("#d1d1d1"));
                    tv_hint.setText("语音验证码已发出，请注意接听");
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    mSecurityCountDownTimer.start();
                    startHintAppearAnimation();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                tv_obtainCode.setEnabled(true);
                tv_second.setEnabled(true);
                tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // Only a message with no exception and the prefix des is shown, minus the prefix:
                // desTry later shows Try later.
                if (e == null && s != null && s.startsWith("des")) {
                    tv_hint.setText(s.substring(3));
                    startHintAppearAnimation();
                }

            } catch (Exception e1) {

            }
        }
    };

    /**
     * Passes itself again so the reloaded image stays clickable for further reloads.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.setVerifyImg(mPhone, this);
        }
    };


    /**
     * Once the code verifies, checkIfPwdSet decides between logging in and setting a password; a
     * failure shows the server message in the hint.
     */
    private RequestCallBack verfiyCallbacke = new HfqLoginCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            checkIfPwdSet();

        }


        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
            super.onFailure(e, s);
            tv_hint.setText(s);
            tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
            startHintAppearAnimation();
        }
    };

    /**
     * Opens RegisterActivity without an action and leaves this screen on the back stack.
     */
    private void jumpRegister() {
        EventUtils.regist(this, 0);
        Intent intent = new Intent(instance, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 手机验证码登录跳转修改密码页
     * 普通登录跳到主页
     */
    private void jump() {
        // Reached from onAnimationEnd after a success that was not a third-party login. In code
        // mode with isOldUserNeverSetPwd still false, it opens SetPwdActivity with the phone and
        // the isOldUser flag; otherwise it goes through backToHome. This screen finishes in both
        // cases.
        if (isLoginType && !isOldUserNeverSetPwd) {
            Intent intent = new Intent(instance, SetPwdActivity.class);
            intent.setAction("login_action");
            intent.putExtra("Phone", mPhone);
            intent.putExtra("isOldUser", isOldUser);
            startActivity(intent);
            hiddenXProgressBar();
            clearThreePartyLoginCache();
        } else {
            backToHome();
        }
        finish();
    }

    /**
     * 登陆成功后清除三方登录本地的缓存数据
     */
    private void clearThreePartyLoginCache() {
        // Only with a non-empty action are the nickname, source_id and login_source preferences
        // removed and the home route opened.
        if (!TextUtils.isEmpty(action)) {
            PrefrenceUtils.remove("nickname");
            PrefrenceUtils.remove("source_id");
            PrefrenceUtils.remove("login_source");
            ARouter.getInstance().build("/home/act/home").navigation();
        }
    }

    /**
     * A stored complain value of complain_value is cleared and this screen just finishes,
     * returning to whatever opened it. Any other value logs the success event and opens the home
     * route. clearThreePartyLoginCache runs afterwards in both cases, so with a non-empty action
     * the home route is also opened from there.
     */
    private void backToHome() {
        String isComplain = PrefrenceUtils.getString("complain", "");
        if (!"".equals(isComplain) && isComplain != null && isComplain.equals("complain_value")) {
            //清除信息回到上一页
            PrefrenceUtils.clearValue("complain", "");
            finish();
        } else {
            //直接返回首页
            EventUtils.loginSuccess(this, 0);
            ARouter.getInstance().build("/home/act/home").navigation();
            finish();
        }
        clearThreePartyLoginCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking, which the MobclickAgent.onPageEnd call in onPause closes.
        MobclickAgent.onPageStart("LoginActivity");

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("LoginActivity");
        super.onPause();
        // Hiding the progress bar on pause keeps an indicator from an unfinished request from
        // staying up.
        hiddenXProgressBar();
    }

    /**
     * Must start false: initView passes it to updataState, so the screen opens in password mode.
     */
    private boolean isLoginType = false;//false为账号密码登录，true为短信快捷登录

    /**
     * Refreshes mPhone from the field and toasts phone_error when RegexUtils rejects it.
     */
    private boolean checkPhone() {
        mPhone = phone_et.getNonSeparatorText();
        if (!RegexUtils.checkPhone(mPhone)) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

    /**
     * 手机验证码登录状态
     *
     * @return
     */
    private boolean checkCode() {
        // Only empty input fails here; the length-6 rule lives in the et_code TextWatcher.
        mCode = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(mCode)) {
            ToastTools.showToast(R.string.code_error);
            return false;
        }
        return true;
    }

    /**
     * Rechecks phone and code once the registration response arrives; either failure toasts and
     * ends the chain before reqVerfiyState.
     */
    private void checkVerfiyCode() {
        if (!checkPhone() || !checkCode()) {
            return;
        }
        //校验验证码
        reqVerfiyState();
    }

    /**
     * Posts mPhone as refreshed by checkPhone with the trimmed code; unlike the login entry
     * points, it has no fast-click guard.
     */
    public void reqVerfiyState() {
        String verfiyCode = et_code.getText().toString().trim();
        if (!SystemUtils.isNetworkConnected(this))
            return;
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("captcha", verfiyCode);
        hfqHttp.post("https://www.lender.example/c/user/api/verifyphonecaptcha/", params, verfiyCallbacke);
    }

    /**
     * A new timer is created for each request and started only in codeCallBack on success.
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, codeCallBack);
    }

    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {


        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // Code 01320017 clears verifyImgCode and keeps the dialog open with the description.
            // Otherwise the dialog closes: img_captcha_required 1 opens SetPwdActivity, and any
            // other value reveals the code input, greys tv_second, starts the countdown and
            // announces the SMS.
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }
                if (img_captcha_required.equals("1")) {
                    EventUtils.apply(LoginActivity.this, 0);
                    Intent intent = new Intent(instance, SetPwdActivity.class);
                    startActivity(intent);
                } else {
                    tv_obtainCode.setVisibility(View.GONE);
                    tv_second.setVisibility(View.VISIBLE);
                    et_code.setVisibility(View.VISIBLE);
                    et_code.setFocusable(true);
                    et_code.setFocusableInTouchMode(true);
                    et_code.requestFocus();
                    tv_second.setTextColor(Color.parseColor("#d1d1d1"));
                    tv_hint.setText("短信验证码已发出，请注意查收");
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    mSecurityCountDownTimer.start();
                    startHintAppearAnimation();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mDialog.dismiss();
                tv_obtainCode.setEnabled(true);
                tv_second.setEnabled(true);
                // Same des prefix rule as the voice callback, but here the error background is set
                // only when a message is actually shown.
                if (e == null && s != null && s.startsWith("des")) {
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tv_hint.setText(s.substring(3));
                    startHintAppearAnimation();
                }

            } catch (Exception e1) {

            }
        }
    };

    /**
     * Runs from finalLoginSuccess right after UserManager.saveUser and sends a fixed event with
     * the user id from UserManager as operator.
     */
    private void uploadLog() {
        String coustId = UserManager.getUserId();
        UploadLog uploadLog = new UploadLog.Builder()
                .setEvent("2000")
                .setBusi_id("")
                .setObj("")
                .setOper_id(coustId)
                .setControl("1")
                .build();
        uploadLog.upload();
    }


    /**
     * Used for the old_user_never_save_pwd case; unlike jump, it leaves this screen open.
     */
    private void jumpToSetPwd(String action) {
        Intent intent = new Intent(instance, SetPwdActivity.class);
        intent.setAction(action);
        intent.putExtra("Phone", mPhone);
        startActivity(intent);
        hiddenXProgressBar();
    }


    /**
     * 判断用户是否设置了密码
     */
    private void checkIfPwdSet() {
        // Posts the phone, plus the binding extras in binding mode, to the password-set check.
        // Success sets isOldUserNeverSetPwd before finalLoginSuccess, so jump later sends the user
        // home. A failure with no exception and message 01320054 opens SetPwdActivity instead, and
        // other failures get only the base handling.
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        //绑定三方账号时附带三方信息
        if (!TextUtils.isEmpty(action) && !"android.intent.action.MAIN".equals(action)) {
            // Same binding extras and nickname-key mapping as reqPwdLogin.
            String source_id = getIntent().getStringExtra("source_id");
            String login_source = getIntent().getStringExtra("login_source");
            String nickNameKey = "";
            String nickname = getIntent().getStringExtra("nickname");
            params.addParameter("login_source", login_source);
            if (login_source.equals("qq")) {
                nickNameKey = "qq_nick_name";
            } else if (login_source.equals("wx")) {
                nickNameKey = "wx_nick_name";
            } else {
                nickNameKey = "wb_nick_name";
            }
            params.addParameter(nickNameKey, nickname);
            params.addParameter("source_id", source_id);
        }
        hfqHttp.post("https://www.lender.example/c/user/api/userpwdset/", params, new HfqLoginCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                isOldUserNeverSetPwd = true;
                finalLoginSuccess(jsonObject);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                if (e == null) {
                    if ("01320054".equals(s))
                        jumpToSetPwd("old_user_never_save_pwd");
                }
            }
        });
    }

    /**
     * Removes the three third-party preference keys that are present, without navigating; it runs
     * at the start of every success.
     */
    private void cleanThreeLoginPartyCache() {
        if (PrefrenceUtils.contains("nickname"))
            PrefrenceUtils.remove("nickname");
        if (PrefrenceUtils.contains("login_source"))
            PrefrenceUtils.remove("login_source");
        if (PrefrenceUtils.contains("source_id"))
            PrefrenceUtils.remove("source_id");
    }

    /**
     * Shared end of every login path: it clears the third-party cache, sets the success hint,
     * broadcasts action_login_success locally, parses and stores the user, starts the hint
     * animation and logs the event. Navigation waits for the animation to end, which recognises
     * success by the hint text, so nothing may change that text in between.
     */
    private void finalLoginSuccess(JSONObject jsonObject) {
        cleanThreeLoginPartyCache();
        tv_hint.setBackgroundColor(getResources().getColor(R.color.main_color));
        tv_hint.setText("登录成功");
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_login_success"));
        UserModel userModel = JsonUtils.parseUserModel(jsonObject);
        UserManager.saveUser(userModel);
        startHintAppearAnimation();
        uploadLog();

    }

    /**
     * Scales tv_hint in. When the animation ends, the text 登录成功 triggers jump, or backToHome after
     * a third-party login; any other text just stops the animation, so error hints stay on screen
     * without navigating.
     */
    private void startHintAppearAnimation() {
        AnimationUtils.startScaleAnimation(tv_hint, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tv_hint.getText().toString().equals("登录成功")) {
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    if (!isThreePartyLoginSuccess) {
                        jump();
                    } else
                        backToHome();
                } else {
                    AnimationUtils.stopScaleAnimation(tv_hint);
                }
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Clearing the timer and setting 重新获取 is what lets a later tap on tv_second request a new
     * code.
     */
    @Override
    public void onTimerStop() {
        mSecurityCountDownTimer = null;
        tv_second.setText("重新获取");
        tv_second.setTextColor(Color.parseColor("#3cd1c1"));
    }

    /**
     * QQ登录
     *
     * @param v
     */
    public void click$QQLogin(View v) {
        // Shows progress and starts QQ authorisation; the user data comes back through onComplete.
        showXProgressBar();
        shareSDKManager.authorize(QQ.NAME);

    }

    /**
     * 微信登录
     *
     * @param v
     */
    public void click$WeChatLogin(View v) {
        // Same flow as QQ login, for WeChat.
        showXProgressBar();
        shareSDKManager.authorize(Wechat.NAME);
    }

    /**
     * 微博登录
     *
     * @param v
     */
    public void click$WeiboLogin(View v) {
        // Same flow as QQ login, for Weibo.
        showXProgressBar();
        shareSDKManager.authorize(SinaWeibo.NAME);
    }

    @Override
    public void onComplete(final HashMap<String, String> userMap) {
        // Moves to the UI thread because checkThreePartUser touches views and sends requests,
        // whatever thread delivered the result.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkThreePartUser(userMap);
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 检查三方登录用户是否已注册过
     *
     * @param userMap
     */
    private void checkThreePartUser(HashMap<String, String> userMap) {
        // Fills userId, channel and intent for the callbacks that follow. A channel equal to
        // Wechat.NAME maps to wx, QQ.NAME to qq and anything else to wb; the same value goes into
        // the request, the channel field and the intent extra. The intent also carries source_id,
        // nickname and the head image URL under heardUrl.
        showXProgressBar();
        HfqParams _params = new HfqParams();
        userId = userMap.get("userId");
        _params.addParameter("source_id", userId);
        intent = new Intent(this, LoginAfterThirdPartyActivity.class);
        if (userMap.get("channel").equals(Wechat.NAME)) {
            intent.setAction("action_login_wechat");
            _params.addParameter("login_source", "wx");
            channel = "wx";
            intent.putExtra("login_source", "wx");
        } else if (userMap.get("channel").equals(QQ.NAME)) {
            intent.setAction("action_login_qq");
            _params.addParameter("login_source", "qq");
            channel = "qq";
            intent.putExtra("login_source", "qq");

        } else {
            intent.setAction("action_login_weibo");
            _params.addParameter("login_source", "wb");
            channel = "wb";
            intent.putExtra("login_source", "wb");
        }

        intent.putExtra("source_id", userId);
        intent.putExtra("nickname", userMap.get("nickname"));
        intent.putExtra("heardUrl", userMap.get("headImageUrl"));

        hfqHttp.post("https://www.lender.example/c/user/api/checkthreetpartuser/", _params, checkThreePartUserCallBack);

    }

    private RequestCallBack checkThreePartUserCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // When state is 1, login continues with the third-party login request built from
            // userId and channel; any other state opens LoginAfterThirdPartyActivity with the
            // prepared intent.
            super.onCallSuccess(jsonObject);
            if (jsonObject.optInt("state") == 1) {
                HfqParams _params = new HfqParams();
                _params.addParameter("source_id", userId);
                _params.addParameter("login_source", channel);
                hfqHttp.post("https://www.lender.example/c/user/api/threetpartlogin/", _params, threePartLogincallback);
            } else {
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // A failed check hides the progress indicator and leaves the screen as it was.
            hiddenXProgressBar();
        }
    };


    private RequestCallBack threePartLogincallback = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // finalLoginSuccess starts the animation before the flag is set, which still works
            // because the flag is read only in onAnimationEnd, where it selects backToHome.
            super.onCallSuccess(jsonObject);
            finalLoginSuccess(jsonObject);
            isThreePartyLoginSuccess = true;
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // A failed third-party login only hides the progress indicator.
            hiddenXProgressBar();
        }
    };

}
