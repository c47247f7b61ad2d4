/*
 * Logs a user in with a phone number and a one-time code. A code request first validates the
 * phone, disables the code button and posts to the server. The first successful request sends a
 * text code, and later ones ask for a voice call. Each request starts its own countdown, which
 * re-enables the button through onTimerStop. Login posts the phone, the code and the push client
 * id, saves the returned user, sends a local broadcast and opens HomeActivity. Users who are
 * already logged in go straight to HomeActivity.
 */
package com.belrelix.pay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.interfaces.OnDownTimerListener;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.UserModel;
import com.belrelix.pay.timer.CallSecurityCountDownTimer;
import com.belrelix.pay.timer.SecurityCountDownTimer;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.RegexUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.utils.UmengUtil;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 登录
 * */
public class LoginActivity extends BaseActivity implements OnDownTimerListener {
    private EditText phoneEt, codeEt;
    private Button loginBtn, codeBtn;
    private SecurityCountDownTimer mSecurityCountDownTimer;
    private CallSecurityCountDownTimer mCallSecurityCountDownTimer;
    private String mPhone, mCode,mClientId;
    private ProgressDialog mProgressBar; //加载提示框
    private String state;
    private int i = 1; //为1按验证码规则倒计时，为2就按语音验证码规则倒计时
    //获取验证码返回信息处理
    public RequestCallBack codeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // A "1" flag sends the user to the apply screen without starting a countdown, and the
            // code button is re-enabled.
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                codeBtn.setEnabled(true);
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
            } else {
                codeBtn.setEnabled(false);
                // The timer is created in requestCode just before the post, so it exists by the
                // time this success callback runs.
                mSecurityCountDownTimer.start();
                ToastTools.showToast("验证码已发出，请注意接收");
                // Incremented only after a successful text code, so every later tap requests a
                // voice code. A failed first request keeps the text code path.
                i++;
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            codeBtn.setEnabled(true);
        }
    };
    //获取语音验证码返回信息处理
    public RequestCallBack callCodeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                codeBtn.setEnabled(true);
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
            } else {
                codeBtn.setEnabled(false);
                mCallSecurityCountDownTimer.start();
                ToastTools.showToast("语音验证码已发出，请注意接听");
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            codeBtn.setEnabled(true);
        }
    };
    //登录返回信息回调
    private RequestCallBack loginCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            SystemUtils.getLocalBroadcastManager(LoginActivity.this.instance).sendBroadcast(new Intent("action_login_success")); //登录成功通知
            UserModel userModel = JsonUtils.parseUserModel(jsonObject);
            UserManager.saveUser(userModel);
            jump();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UmengUtil.forceUpdate(this.instance);
        mClientId = PushManager.getInstance().getClientid(this.instance); //获取个推id
        // HomeActivity gets no "fragment" extra here, so it opens on the contract tab. Finishing
        // means back does not return to this screen.
        if (UserManager.isLogin()) {  //判断是否登录，为登录状态，直接跳转到合同页
            Intent intent = new Intent(instance, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Non-null when IntroduceActivity opened this screen, since it puts "1". click$Back
            // uses it to decide whether to just finish.
            state = getIntent().getStringExtra("login");
            initView();
        }
    }

    private void initView() {
        phoneEt = (EditText) findViewById(R.id.phone_et);
        codeEt = (EditText) findViewById(R.id.code_et);
        loginBtn = (Button) findViewById(R.id.login_btn);
        codeBtn = (Button) findViewById(R.id.code_btn);
    }

    private void jump() {
        Intent intent = new Intent(instance, HomeActivity.class);
        startActivity(intent);
        finish();
    }

   /**
    * 验证手机号和发送验证码
    */
    public void click$SendVerifyCode(View view) {
        // Disabled before validation so repeated taps cannot send a second request. An invalid
        // phone or a failed request turns it back on.
        codeBtn.setEnabled(false);
        if (checkPhone()) {
            if (i == 1) {
                MobclickAgent.onEvent(instance, "verifycode_btn");
                codeEt.requestFocus();
                requestCode();
            } else {
                MobclickAgent.onEvent(instance, "callverifycode_btn");
                codeEt.requestFocus();
                requestCallCode();
            }
        } else {
            codeBtn.setEnabled(true);
        }
    }

    /**
     * 验证手机号和验证码，登录
     *
     */
    public void click$Login(View view) {
        if (checkPhone() && checkCode()) {
            requestLogin();
        }
    }

    /**
     * 验证手机号
     */
    private boolean checkPhone() {
        mPhone = phoneEt.getText().toString().trim();
        if (!RegexUtils.checkPhone(mPhone)) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

    /**
     * 验证验证码
     */
    private boolean checkCode() {
        mCode = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(mCode)) {
            ToastTools.showToast(R.string.code_error);
            return false;
        }
        return true;
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // A fresh timer bound to the code button is made for each request and is started only
        // after the server accepts the request.
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        hfqHttp.post("https://www.payapp.example/c/reqcaptcha/", params, codeCallBack);
    }

    /**
     * 请求语音验证码
     */
    private void requestCallCode() {
        mCallSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("type", "2");  //type为2是语音验证码
        hfqHttp.post("https://www.payapp.example/c/reqcaptcha/", params,callCodeCallBack);
    }

    /**
     * 请求登录
     */
    private void requestLogin() {
        showProgress("正在登录喵。。。");
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("captcha", mCode);
        params.addParameter("clientId", mClientId);
        hfqHttp.post("https://www.payapp.example/c/login/", params, loginCallBack);
    }

    @Override
    public void onTimerStop() {
        // Only the text-code timer reference is dropped here. The new label matches i being above
        // 1 after the first successful text request, so the next tap asks for a voice code.
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("获取语音验证码");
    }



    /**
     * 返回事件处理
     */
    @Override
    public void click$Back(View view) {
        // state is set only when IntroduceActivity launched this screen, so finishing returns
        // there. Otherwise a new introduction screen is started before this one closes.
        if(state != null) {
            finish();
        } else {
            Intent intent = new Intent(instance, IntroduceActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 显示提示框
     */
    public void showProgress(String msg) {
        // The dialog is built once and reused. Making it non-cancelable keeps it up until a login
        // callback calls hideProgress.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    /**
     * 隐藏提示框
     */
    public void hideProgress() {
        // Does nothing if showProgress has never run, because no dialog exists yet.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }
}
