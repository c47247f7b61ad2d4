/*
 * Lets the signed-in user prove control of their stored phone number before changing the password.
 * The number comes from UserManager and is shown read-only, and the resend countdown starts as
 * soon as the screen opens. Once the countdown ends, tapping the resend button opens an
 * image-captcha dialog whose confirm button requests a new SMS or voice code. The code entry
 * enables the submit button at six characters, and a successful check opens SetPwdActivity and
 * closes this screen. Every outcome is reported in the hint bar, which grows in and then shrinks
 * away.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class VerificationCodeModifyPwdActivity extends BaseActivity implements View.OnClickListener,OnDownTimerListener {
    public static final String TITLE =  "修改密码";
    private TextView tvObtainCode,tvTitle;
    private ImageView ivBack;
    
    
    // 提示显示位置
    private RelativeLayout tlHint;
    // 提示显示字段
    private TextView tvHint;
    private ScrollView scrollView;
    // 输入手机号
    private RelativeLayout rlInputPhone;
    // 输入手机变量
    private EditText phoneEt;
    // 输入验证码
    private RelativeLayout rlInputCode;
    // 从新获取验证码
    private Button tvSecond;
    // 输入验证码变量
    private EditText etCode;
    // 登陆按钮
    private Button loginBtn;

    //进度
    private ProgressDialog mProgressBar;

    /**
     * Rebuilt on every requestVerifyImg call; the request callbacks dismiss whichever instance is
     * current.
     */
    private XVerifyCodeDialog mDialog;

    //倒数时间
    private SecurityCountDownTimer mSecurityCountDownTimer;
    /**
     * Read once in initData and sent with every request, so a change to the stored phone takes
     * effect only when the screen is reopened.
     */
    private String phone;
    /**
     * Filled from the dialog's confirm button and posted as img_captcha, so it must be read before
     * requestCode or requestCallCode runs.
     */
    private String  verifyImgCode;//图片验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_phone);
        initView();
        initData();
    }

    private void initData() {
        tvTitle.setText(TITLE);
        phone= UserManager.getUserPhone();
        phoneEt.setHint(phone);
        // The stored number goes into the hint, not the text, and the field is disabled, so the
        // user can only verify this number.
        phoneEt.setEnabled(false);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of six enables submit: "12345" keeps it disabled, "123456"
                // enables it, and any seventh character disables it again.
                if (s.length()==6) {
                    loginBtn.setEnabled(true);
                }else {
                    loginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        tvObtainCode = (TextView) findViewById(R.id.tv_obtainCode);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tlHint = (RelativeLayout) findViewById(R.id.tl_hint);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rlInputPhone = (RelativeLayout) findViewById(R.id.rl_inputPhone);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        rlInputCode = (RelativeLayout) findViewById(R.id.rl_inputCode);
        tvSecond = (Button) findViewById(R.id.tv_second);
        etCode = (EditText) findViewById(R.id.et_code);
        loginBtn = (Button) findViewById(R.id.login_btn);
        // 使手机号输入框不可用
        rlInputPhone.setFocusable(false);
        tvSecond.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvObtainCode.setOnClickListener(this);

        // The screen opens in the waiting state with the resend button showing and the countdown
        // running, without a request sent from this screen.
        tvObtainCode.setVisibility(View.GONE);
        tvSecond.setVisibility(View.VISIBLE);
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        mSecurityCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_second) {
            // The button's label is its state: onTimerStop sets this exact text, so taps during
            // the countdown are ignored.
            if (tvSecond.getText().toString().equals("重新获取")) {
                // Clears the old code, which through the text watcher also disables submit until
                // six new characters are typed.
                etCode.setText("");
                requestVerifyImg();
            }
        } else if (v.getId() == R.id.login_btn) {//校验验证码
            reqVerfiyState();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_obtainCode) {//获取验证码
            requestVerifyImg();
        }
    }
    /**
     * 请求验证码
     */
    public void requestVerifyImg() {
        EventUtils.loginGetVerifyImg(this);
        // The image captcha is fetched for the same stored phone, and clickListener is handed over
        // so a tap repeats the fetch.
        mDialog = new XVerifyCodeDialog(instance);
        mDialog.setVerifyImg(phone,clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling re-enables both request buttons, which the failure callbacks also do,
                // so the user can retry.
                mDialog.dismiss();
                tvObtainCode.setEnabled(true);
                tvSecond.setEnabled(true);
            }
        });
        //positive 调用图片验证码接口
        mDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty entry keeps the dialog open with a toast and sends nothing.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    // input equal to 1 sends the SMS request, and any other value sends the
                    // voice-call request.
                    if (input == 1) {
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                }
            }
        });
        // Any progress dialog is closed before the captcha dialog appears so the two do not stack.
        hideProgress();
        mDialog.show();
    }
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing itself as the listener keeps the same handler on the newly set image, so
            // each tap calls setVerifyImg again.
            mDialog.setVerifyImg(phone,this);
        }
    };
    private int input = 1;
    /**
     * 获取电话验证码
     */
    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // For the voice-call request, the result is read from the fields code, description and
            // img_captcha_required.
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            // With this code the dialog stays open and shows the server's description so the user
            // can enter the image code again.
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                // optString without a default yields an empty string when the key is missing,
                // which counts as "not required".
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    // The dismiss call is wrapped so a dialog that is already closed does not stop
                    // the rest of the handler.
                    mDialog.dismiss();
                } catch (Exception e) {

                }
                // A value of "1" means another image captcha is required, so a new dialog is
                // opened instead of starting the countdown.
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    tvObtainCode.setVisibility(View.GONE);
                    tvSecond.setVisibility(View.VISIBLE);
                    tvObtainCode.setEnabled(true);
                    tvSecond.setEnabled(true);
                    etCode.setVisibility(View.VISIBLE);
                    etCode.setFocusable(true);
                    etCode.setFocusableInTouchMode(true);
                    etCode.requestFocus();
                    tvSecond.setTextColor(Color.parseColor("#d1d1d1"));
                    tvHint.setText("语音验证码已发出，请注意接听") ;
                    tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    // Starts the timer that requestCallCode just replaced, and the resend label is
                    // turned grey above while it counts down.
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
                tvObtainCode.setEnabled(true);
                tvSecond.setEnabled(true);
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // Only failures without an exception whose message starts with "des" are shown,
                // minus that three-letter prefix; for example "des请稍后再试" shows "请稍后再试".
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setText(s.substring(3));
                    startHintAppearAnimation();
                }
            }catch (Exception e1){

            }
        }
    };

    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                // The rejected image code is also cleared here, unlike the voice callback, so it
                // is not resent.
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {//短信
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }
                // When img_captcha_required is "1" the dialog is just dismissed and nothing else
                // changes, so the user must tap resend again.
                if (!img_captcha_required.equals("1")) {
                    tvObtainCode.setVisibility(View.GONE);
                    tvSecond.setVisibility(View.VISIBLE);
                    etCode.setVisibility(View.VISIBLE);
                    etCode.setFocusable(true);
                    etCode.setFocusableInTouchMode(true);
                    etCode.requestFocus();
                    tvSecond.setTextColor(Color.parseColor("#d1d1d1"));
                    tvHint.setText("短信验证码已发出，请注意查收") ;
                    tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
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
                tvObtainCode.setEnabled(true);
                tvSecond.setEnabled(true);
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tvHint.setText(s.substring(3));
                    startHintAppearAnimation();
                }
            }catch (Exception e1){

            }
        }
    };
    /**
     * 验证电话验证码
     */
    private RequestCallBack verfiyRequest = new HfqLoginCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // Success moves straight to the password screen, and any error handling is left to
            // HfqLoginCallBack.
            super.onCallSuccess(jsonObject);
            jump();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e,s);
            // The failure text s is shown as-is in the hint bar, without the "des" prefix check
            // the code request callbacks use.
            tvHint.setText(s);
            tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
            startHintAppearAnimation();
        }
    };

    private ScaleAnimation appearAnima;// 提示字段出现动画
    private ScaleAnimation fadeAnima; // 提示字段消失动画
    /**
     * 获取电话验证码
     */
    private void requestCallCode() {
        EventUtils.loginGetCallCode(this);
        // A new timer is needed because onTimerStop nulls the field, and the callback calls
        // start() on it after success.
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone",phone );
        params.addParameter("img_captcha", verifyImgCode);
        // type "2" marks a voice-call code, while requestCode leaves type out and gets an SMS
        // code.
        params.addParameter("type", "2");
        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    /**
     * 获取手机验证码
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
        mSecurityCountDownTimer.setISNEWMODEL(true);

        HfqParams params = new HfqParams();
        params.addParameter("phone", phone);
        params.addParameter("img_captcha", verifyImgCode);

        hfqHttp.post("https://www.lender.example/c/reqcaptcha/", params, codeCallBack);
    }
    /**
     * 开启出现动画
     */
    private void startHintAppearAnimation() {
        // Clearing any running animation lets a new message restart the grow-in instead of mixing
        // with a shrink that is still running.
        tvHint.clearAnimation();
        if(appearAnima == null) {
            // Grows the hint's height from zero to full over 1.5 seconds, then the listener starts
            // the five-second shrink.
            appearAnima = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            appearAnima.setDuration(1500);
            appearAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startFadeAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        tvHint.setAnimation(appearAnima);
        tvHint.setVisibility(View.VISIBLE);
        // The animations are built once and reused, so each call restarts the same objects with
        // the same listeners.
        appearAnima.start();
    }
    /**
     * 开启消失动画
     */
    private void startFadeAnimation() {
        tvHint.clearAnimation();
        if(fadeAnima == null) {
            fadeAnima = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            fadeAnima.setDuration(5000); // 显示5秒
            fadeAnima.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hint becomes INVISIBLE rather than GONE, so it keeps its space in the
                    // layout after shrinking.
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

    @Override
    public void onTimerStop() {
        // Dropping the finished timer forces the next code request to build a new one, and the
        // text below unlocks the resend tap.
        mSecurityCountDownTimer = null;
        tvSecond.setText("重新获取");
        tvSecond.setTextColor(Color.parseColor("#3cd1c1"));
    }
    /**
     * 电话验证
     */
    public void reqVerfiyState() {
        String verfiyCode = etCode.getText().toString().trim();
        // 仅在网络可用且非快速点击时提交
        if (SystemUtils.isNetworkConnected(this)) {
            // Offline or too-quick taps return silently with no message, and an empty code can
            // still be posted if the button is enabled.
            if (!SystemUtils.isFastClick()) {
                HfqParams params = new HfqParams();
                params.addParameter("phone", phone);
                params.addParameter("captcha", verfiyCode);
                hfqHttp.post("https://www.lender.example/c/user/api/verifyphonecaptcha/", params, verfiyRequest);
            }
        }
    }

    /**
     * Sends the phone with action and isModify extras set to "phoneVerify", then closes this
     * screen so Back does not return to verification.
     */
    private void jump( ) {
        Intent intent =new Intent(instance,SetPwdActivity.class);
        intent.setAction("phoneVerify");
        intent.putExtra("isModify","phoneVerify");
        intent.putExtra("Phone", phone);
        startActivity(intent);
        finish();
    }

    public void showProgress(String msg) {
        // Built once as non-cancellable and reused, so only the message changes between calls.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            // Dismiss errors are ignored so hiding the progress dialog cannot crash the screen.
            try {
                mProgressBar.dismiss();
            }catch (Exception e){

            }
        }
    }
}
