/*
 * Runs a login check screen for a phone number passed in through toIntent: a countdown starts on
 * open, the user types a code, and the next button posts phone and code for checking. When the
 * countdown ends, onTimerStop relabels the resend button, and tapping it opens an image-captcha
 * dialog whose confirm button asks for a new SMS or voice code, chosen by input. The request
 * callbacks share mDialog, verifyImgCode, the timer field and tvHint, and each outcome writes a
 * message into tvHint and plays startAnimation. Only when that animation ends showing the success
 * text does the screen close all activities tracked by AppManager and open LockActivity.
 */
package com.belrelix.locklibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.AnimationUtils;
import com.belrelix.commonlibrary.commonutil.AppManager;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.locklibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 锁单验证手机和验证码验证界面
 */
public class LockVerifyCodeActivity extends BaseActivity implements OnClickListener, OnDownTimerListener{
    //1：请求短信验证码，否则请求语音验证码
    private int input = 1;
    private EditText etCode;
    private Button btnNext;
    private TextView tvTtitle;
    private TextView tvHint;
    /**
     * Read from the "phone" extra in initData and sent with every request and with each
     * image-captcha load.
     */
    private String mPhone;
    //获取验证码button
    private Button tv_second;
    private TextView tvGetVerifyCode;
    //验证码倒计时
    private SecurityCountDownTimer mSecurityCountDownTimer;

    /**
     * Stores the phone under the same "phone" key that initData reads back, so the two keys must
     * stay in step or mPhone ends up null.
     */
    public static void toIntent(Context context, String phone) {
        Intent intent = new Intent(context, LockVerifyCodeActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_verify_code);
        // Registering here is what lets finishAllActivity, called after a successful check, close
        // this screen as well.
        AppManager.getAppManager().addActivity(this);
        initTitleBar();
        // initView must run before initData, because initData hands tv_second to the timer and
        // that field is null until initView looks it up.
        initView();
        initData();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTtitle = (TextView) findViewById(R.id.tv_title);
        tvTtitle.setText("登录验证");
    }

    private void initView() {
        tvHint = (TextView) findViewById(R.id.tv_hint);
        etCode = (EditText) findViewById(R.id.et_code);
        etCode.addTextChangedListener(new EditTextListener());
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        tv_second = (Button) findViewById(R.id.tv_second);
        tv_second.setOnClickListener(this);
        tvGetVerifyCode = (TextView) findViewById(R.id.tv_againGet);
        tvGetVerifyCode.setOnClickListener(this);
    }
    private void initData() {
        mPhone = getIntent().getStringExtra("phone");
        // The timer is bound to tv_second and started at once, so a countdown is already running
        // when the screen appears.
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        mSecurityCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }else if(v.getId() == R.id.btn_next){
            reqVerifyCode();
        }else if (v.getId() == R.id.tv_second) {
            // The tap counts only once the label reads "重新获取", which onTimerStop sets; with any
            // other label the tap does nothing.
            if ("重新获取".equals(tv_second.getText().toString())) {
                reqVerifyImgCode();
            }
        }
    }
    /**
     * 请求验证验证码
     */
    private void reqVerifyCode(){
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        // The code is sent exactly as typed, with no trimming, and the reply is handled by
        // verfiyCallbacke.
        params.addParameter("captcha", etCode.getText().toString());
        hfqHttp.post("https://api.lender.example/c/user/api/verifyphonecaptcha/", params, verfiyCallbacke);
    }
    @Override
    public void onTimerStop() {
        // After this, the timer field is null until a new code is sent. Both onDestroy and the
        // verify success callback check for null before calling cancel().
        mSecurityCountDownTimer = null;
        tv_second.setText("重新获取");
        tv_second.setTextColor(Color.parseColor("#3cd1c1"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSecurityCountDownTimer != null)
        {
            mSecurityCountDownTimer.cancel();
            mSecurityCountDownTimer = null;
        }
    }
    private XVerifyCodeDialog mDialog;
    /**
     * 用户输入的图片验证码
     */
    private String verifyImgCode;
    /**
     * 显示图片验证码输入框
     */
    private void reqVerifyImgCode() {
        // Each call builds a fresh dialog and replaces mDialog, which the SMS and voice callbacks
        // later dismiss or write errors into.
        mDialog = new XVerifyCodeDialog(instance);
        mDialog.setVerifyImg(mPhone, clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancelling the dialog turns the resend text and the next button back on.
                tvGetVerifyCode.setEnabled(true);
                btnNext.setEnabled(true);
            }
        });
        mDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty entry stops here with a toast. Otherwise input picks the channel: 1
                // asks for an SMS code, and any other value asks for a voice code.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    if (input == 1) {
                        requestCode();
                    }else {
                        requestCallCode();
                    }
                }
            }
        });
        hiddenXProgressBar();
        mDialog.show();
    }
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads the image for the same phone and passes this listener again, so later taps
            // on the image keep refreshing it.
            mDialog.setVerifyImg(mPhone, this);
        }
    };
    /**
     * 请求获取语音验证码
     */
    private void requestCallCode() {
        EventUtils.loginGetCallCode(this);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        // type "2" is the only parameter that differs from the SMS request in requestCode; both
        // post to the same endpoint.
        params.addParameter("type", "2");
        hfqHttp.post("https://api.lender.example/c/reqcaptcha/", params, callCodeCallBack);
    }
    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            // When the reply code equals this constant, the description is shown inside the
            // dialog, which stays open so the user can enter the image code again.
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                // optString returns an empty string when the key is missing, so a reply without
                // img_captcha_required takes the branch that shows the code input.
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                // Any exception from dismiss is swallowed, so the steps below still run.
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // A value of "1" opens a new image dialog instead of showing the code input.
                if (img_captcha_required.equals("1")) {
                    reqVerifyImgCode();
                } else {
                    tvGetVerifyCode.setVisibility(View.GONE);
                    tv_second.setVisibility(View.VISIBLE);
                    tvGetVerifyCode.setEnabled(true);
                    tv_second.setEnabled(true);
                    etCode.setVisibility(View.VISIBLE);
                    etCode.setFocusable(true);
                    etCode.setFocusableInTouchMode(true);
                    etCode.requestFocus();
                    tv_second.setTextColor(Color.parseColor("#d1d1d1"));
                    btnNext.setEnabled(true);
                    tvHint.setText("语音验证码已发出，请注意接听");
                    tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    startAnimation();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // Every step sits inside one try, so an exception part way through silently skips the
            // remaining steps.
            try {
                mDialog.dismiss();
                btnNext.setEnabled(true);
                tvGetVerifyCode.setEnabled(true);
                tv_second.setEnabled(true);
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // Text is shown only when there is no exception and the message starts with "des".
                // The prefix is cut off, so "desWrong code" shows as "Wrong code".
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setText(s.substring(3));
                    startAnimation();
                }
            } catch (Exception e1) {
            }
        }
    };
    /**
     * 请求获取短信验证码
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://api.lender.example/c/reqcaptcha/", params, codeCallBack);
    }
    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            if ("01320017".equals(code)) {
                // Clears the stored image code before the error is shown in the dialog.
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                if (img_captcha_required.equals("1")) {
                    reqVerifyImgCode();
                    // Returns so that none of the input or countdown setup below runs while a new
                    // image dialog is open.
                    return;
                }
                tvGetVerifyCode.setVisibility(View.GONE);
                tv_second.setVisibility(View.VISIBLE);
                tv_second.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
                etCode.setFocusable(true);
                etCode.setFocusableInTouchMode(true);
                etCode.requestFocus();
                tv_second.setTextColor(Color.parseColor("#d1d1d1"));
                // Replaces the timer field, which onTimerStop may have set to null, and restarts
                // the countdown on tv_second; the resend tap works again only after onTimerStop
                // relabels it.
                mSecurityCountDownTimer = new SecurityCountDownTimer(LockVerifyCodeActivity.this, tv_second);
                mSecurityCountDownTimer.setISNEWMODEL(true);
                mSecurityCountDownTimer.start();
                tvHint.setText("短信验证码已发出，请注意查收");
                tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
                startAnimation();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                // This try also wraps the dismiss call, so an exception there stops the buttons
                // from being turned back on.
                mDialog.dismiss();
                tvGetVerifyCode.setEnabled(true);
                tv_second.setEnabled(true);
                btnNext.setEnabled(true);
                // Uses the same "des" prefix rule as the voice callback, but here the hint color
                // changes only when a message is shown.
                if (e == null && s != null && s.startsWith("des")) {
                    tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tvHint.setText(s.substring(3));
                    startAnimation();
                }
            } catch (Exception e1) {
            }
        }
    };
    /**
     * 请求验证信息结果回调
     */
    private RequestCallBack verfiyCallbacke = new HfqLoginCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // startAnimation's end handler compares against this exact text to move on to
            // LockActivity, so changing one string without the other stops that step.
            tvHint.setText("短信验证成功");
            tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));
            // 倒计时结束后计时器已被置空
            if (mSecurityCountDownTimer != null) {
                mSecurityCountDownTimer.cancel();
            }
            startAnimation();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // The failure message s is shown as it arrives, without the "des" prefix handling used
            // by the code-request callbacks.
            tvHint.setText(s);
            tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
            tvGetVerifyCode.setText("重新获取");
            tvGetVerifyCode.setTextColor(Color.parseColor("#3cd1c1"));
            startAnimation();
        }
    };
    private class EditTextListener implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The next button turns on only at six or more characters: "12345" leaves it off and
            // "123456" turns it on. This is checked again on every edit.
            if(s.toString().length() <= 5){
                btnNext.setEnabled(false);
            }else {
                btnNext.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Every callback ends here: a scale animation plays on tvHint, and its end handler decides
     * whether to leave the screen.
     */
    private void startAnimation() {
        AnimationUtils.startScaleAnimation(tvHint, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The hint text is trimmed and matched against the success string set in
                // verfiyCallbacke, and a match is the only route to LockActivity.
                if (tvHint.getText().toString().trim().equals("短信验证成功")) {
                    // Closes every activity registered with AppManager, including this one, and
                    // only then starts LockActivity from this context.
                    AppManager.getAppManager().finishAllActivity();
                    LockActivity.toIntent(LockVerifyCodeActivity.this);
                }
                // Runs on every animation end, match or not, so tvHint is left without the scale
                // animation either way.
                AnimationUtils.stopScaleAnimation(tvHint);
            }
        });
    }

}
