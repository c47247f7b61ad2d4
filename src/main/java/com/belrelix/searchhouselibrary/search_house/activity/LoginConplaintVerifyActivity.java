/*
 * Runs the second step of a phone login, where the user enters a six-digit code spread over six
 * single-character boxes. TextWatchers move focus forward as boxes fill and back as they empty;
 * filling the last box builds the code in checkCode and posts it with the phone and push
 * registration id in requestLogin. The code button asks for an SMS code until one succeeds on this
 * screen, and for a voice code after that, each starting a countdown whose onTimerStop re-enables
 * the button. A local broadcast receiver, registered in onCreate and removed in onDestroy, closes
 * the screen on login or apply success.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.DisplayUtil;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.loginlibrary.login.activity.ApplyActivity;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.utils.SystemUtils;
import com.belrelix.searchhouselibrary.search_house.widget.SystemBarTintManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements OnDownTimerListener so both countdown timers, which are given this activity, can
 * report back through onTimerStop.
 */
public class LoginConplaintVerifyActivity extends BaseActivity implements
        OnDownTimerListener {
    private RelativeLayout hintLayout;
    private TextView hintTv;
    private Button codeBtn;
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private EditText edit4;
    private EditText edit5;
    private EditText edit6;
    /**
     * Read from the "phone" extra in onCreate and sent with every code and login request.
     */
    private java.lang.String mPhone;
    /**
     * One fade-in shared by every hint display; each caller sets the 1000 ms duration again before
     * starting it.
     */
    Animation mAppShowAction = new AlphaAnimation(0.0F, 1.0F);
    private CallSecurityCountDownTimer mCallSecurityCountDownTimer;
    /**
     * A new timer is built for each request, and onTimerStop sets this one back to null.
     */
    private SecurityCountDownTimer mSecurityCountDownTimer;
    /**
     * Written only by checkCode and read by requestLogin, so checkCode must pass before a login is
     * posted.
     */
    private java.lang.String mCode;
    private java.lang.String mClientId;
    private ProgressDialog mProgressBar;
    /**
     * Starts at 1 and is raised only by a successful SMS request on this screen, so the first tap
     * asks for SMS and every tap after such a success asks for a voice code.
     */
    private int i = 1;
    /**
     * 25 dp converted to pixels in initView and used as the title's top margin.
     */
    private int topHeight;

    /**
     * The first box has no box before it, so it only moves focus forward, and it does so for any
     * non-empty length.
     */
    TextWatcher textChangeListener1 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit1.getText().length() != 0) {
                edit2.requestFocus();
            }
        }
    };

    /**
     * Exactly one character moves focus to the next box and an empty box moves it back; any other
     * length leaves focus where it is.
     */
    TextWatcher textChangeListener2 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit2.getText().length() == 1) {
                edit3.requestFocus();
            } else if (edit2.getText().length() == 0) {
                edit1.requestFocus();
            }
        }
    };

    /**
     * Same forward and back rule as the second box, between boxes two and four.
     */
    TextWatcher textChangeListener3 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit3.getText().length() == 1) {
                edit4.requestFocus();
            } else if (edit3.getText().length() == 0) {
                edit2.requestFocus();
            }
        }
    };

    /**
     * Same rule, between boxes three and five.
     */
    TextWatcher textChangeListener4 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit4.getText().length() == 1) {
                edit5.requestFocus();
            } else if (edit4.getText().length() == 0) {
                edit3.requestFocus();
            }
        }
    };

    /**
     * Same rule, between boxes four and six.
     */
    TextWatcher textChangeListener5 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit5.getText().length() == 1) {
                edit6.requestFocus();
            } else if (edit5.getText().length() == 0) {
                edit4.requestFocus();
            }
        }
    };

    /**
     * The last box starts login instead of moving focus. checkCode still checks all six boxes:
     * "1","2","","4","5","6" joins to "12456", five characters, so a toast is shown and no request
     * is sent.
     */
    TextWatcher textChangeListener6 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edit6.getText().length() == 1) {
                if (checkCode()) {
                    requestLogin();
                }
            } else if (edit6.getText().length() == 0) {
                edit5.requestFocus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify);

        // The status bar tint set just below depends on the translucent status set here.
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_transparent);

        mPhone = getIntent().getStringExtra("phone");
        mClientId = JPushInterface.getRegistrationID(instance);
        initView();
        // "0" means the code was already sent before this screen opened, and "1" means that send
        // failed. Any other value runs neither branch and leaves the button in its layout state.
        java.lang.String code = getIntent().getStringExtra("code");
        if (code.equals("0")) {
            // The countdown runs on codeBtn and shows the code as just sent, even though no
            // request has been made from this screen yet.
            mSecurityCountDownTimer = new SecurityCountDownTimer(
                    LoginConplaintVerifyActivity.this, codeBtn);
            codeBtn.setEnabled(false);
            mSecurityCountDownTimer.start();
            hintLayout.setVisibility(View.VISIBLE);
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("验证码已发出，请注意接收");
        } else if (code.equals("1")) {
            // The button stays enabled so the user can request again. No timer exists yet on this
            // path; requestCode builds one.
            codeBtn.setEnabled(true);
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }


        // Both actions close this screen, including the login-success broadcast that loginCallBack
        // sends from here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_applied_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Finishes on every action it receives and does not check which one arrived.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void initView() {
        // DisplayUtil is initialised before dp2px is used on the next line.
        DisplayUtil.init(instance);
        topHeight = DisplayUtil.dp2px(25);
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        // Below API 19 the title gets no top margin; from 19 on it is pushed down by topHeight,
        // below the status bar.
        if (Build.VERSION.SDK_INT < 19) {
            //19以下去掉上面的距离
            SystemUtils.setMargins(title_layout, 0, 0, 0, 0);
        } else {
            SystemUtils.setMargins(title_layout, 0, topHeight, 0, 0);
        }
        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        hintTv = (TextView) findViewById(R.id.hint_tv);

        codeBtn = (Button) findViewById(R.id.code_btn);
        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        edit3 = (EditText) findViewById(R.id.edit3);
        edit4 = (EditText) findViewById(R.id.edit4);
        edit5 = (EditText) findViewById(R.id.edit5);
        edit6 = (EditText) findViewById(R.id.edit6);
        edit1.addTextChangedListener(textChangeListener1);
        edit2.addTextChangedListener(textChangeListener2);
        edit3.addTextChangedListener(textChangeListener3);
        edit4.addTextChangedListener(textChangeListener4);
        edit5.addTextChangedListener(textChangeListener5);
        edit6.addTextChangedListener(textChangeListener6);
        // The first box gets focus so typing starts there.
        edit1.setFocusable(true);
        edit1.setFocusableInTouchMode(true);
        edit1.requestFocus();

        // The keyboard is shown 500 ms later through a java.util.Timer, whose task runs on the
        // timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) edit1.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit1, 0);
            }
        }, 500);

    }

    private void jump(){
        // Navigates through ARouter to the /home/act/home route with a "logined" string extra.
        ARouter.getInstance().build("/home/act/home").withString("logined","logined").navigation();
    }

    public void click$SendVerifyCode(View v) {
        // Disabled at once so that repeat taps cannot post twice. A failure callback re-enables
        // it, and on success the countdown takes it over.
        codeBtn.setEnabled(false);
        if (i == 1) {
            MobclickAgent.onEvent(instance, "verifycode_btn");
            requestCode();
        } else {
            MobclickAgent.onEvent(instance, "callverifycode_btn");
            requestCallCode();
        }
    }

    /**
     * Joins the six boxes in order. Because each box should hold one character, a length other
     * than 6 means a box is blank, and that empty case is checked too.
     */
    private boolean checkCode() {
        mCode = edit1.getText().toString() + edit2.getText().toString()
                + edit3.getText().toString() + edit4.getText().toString()
                + edit5.getText().toString() + edit6.getText().toString();
        if (TextUtils.isEmpty(mCode) || mCode.length() != 6) {
            ToastTools.showToast("请输入6位验证码");
            return false;
        }
        return true;
    }

    /**
     * Handles the SMS code request. optString returns "" when the key is missing, so only an
     * explicit "1" sends the user to ApplyActivity, and this screen is closed.
     */
    public RequestCallBack codeCallBack = new HfqRequestCallBack() {

        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
                finish();
            } else {
                codeBtn.setEnabled(false);
                // requestCode built this timer just before posting, so it is set when this runs.
                mSecurityCountDownTimer.start();
                hintLayout.setVisibility(View.VISIBLE);
                mAppShowAction.setDuration(1000);
                hintLayout.startAnimation(mAppShowAction);
                hintTv.setText("验证码已发出，请注意接收");
                // Moves later taps on the button to voice codes.
                i++;
            }
        }

        ;

        @Override
        public void onFailure(HttpException arg0, java.lang.String arg1) {
            super.onFailure(arg0, arg1);
            // Re-enabled so the user can retry, and the hint switches to the warning background.
            codeBtn.setEnabled(true);
            //requestCode Fail
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }

    };

    /**
     * Mirrors codeCallBack for voice codes. It does not touch i, so later taps keep asking for
     * voice codes.
     */
    public RequestCallBack callCodeCallBack = new HfqRequestCallBack() {

        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
                finish();
            } else {
                codeBtn.setEnabled(false);
                // Built in requestCallCode just before the request was posted.
                mCallSecurityCountDownTimer.start();
                hintLayout.setVisibility(View.VISIBLE);
                mAppShowAction.setDuration(1000);
                hintLayout.startAnimation(mAppShowAction);
                hintTv.setText("语音验证码已发出，请注意接听");
            }
        }

        ;

        @Override
        public void onFailure(HttpException arg0, java.lang.String arg1) {
            super.onFailure(arg0, arg1);
            codeBtn.setEnabled(true);
            //requestCode Fail
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }

    };


    private void requestCode() {
        // A fresh timer bound to codeBtn for each SMS request.
        mSecurityCountDownTimer = new SecurityCountDownTimer(
                LoginConplaintVerifyActivity.this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        hfqHttp.post("https://www.rental-app.example/c/reqcaptcha/", params, codeCallBack);
    }

    private void requestCallCode() {
        mCallSecurityCountDownTimer = new CallSecurityCountDownTimer(
                LoginConplaintVerifyActivity.this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        // Type "2" is the only parameter that differs from the SMS request to the same endpoint.
        params.addParameter("type", "2");
        hfqHttp.post("https://www.rental-app.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    /**
     * Handles the login reply. It hides the dialog, sends the login-success broadcast, then parses
     * and saves the user before closing.
     */
    private RequestCallBack loginCallBack = new HfqRequestCallBack() {
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            // LocalBroadcastManager delivers on the main thread after this method returns, so
            // receivers, this screen's own included, run once saveUser below has finished.
            SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_login_success"));
            UserModel userModel = JsonUtils.parseUserModel(jsonObject);
            UserManager.saveUser(userModel);
            finish();
        }

        ;

        // On failure the dialog is hidden, a warning hint is shown without the fade, and all six
        // boxes are cleared.
        public void onFailure(HttpException arg0, java.lang.String arg1) {
            super.onFailure(arg0, arg1);
            hideProgress();
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            hintTv.setText("验证码输入有误，请重新输入。");
            edit1.setText("");
            edit2.setText("");
            edit3.setText("");
            edit4.setText("");
            edit5.setText("");
            // Clearing each box fires its watcher, and clearing this last one moves focus to
            // edit5. The request below puts focus back on the first box.
            edit6.setText("");
            edit1.requestFocus();
        }
    };

    private void requestLogin() {
        // The dialog cannot be cancelled, so it stays until loginCallBack hides it.
        showProgress("正在登录喵。。。");
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("captcha", mCode);
        params.addParameter("clientId", mClientId);
        hfqHttp.post("https://www.rental-app.example/c/login/", params, loginCallBack);
    }

    @Override
    public void onTimerStop() {
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("重新获取验证码");
        codeBtn.setTextColor(getResources().getColor(R.color.main_color));
    }

    public void showProgress(java.lang.String msg) {
        // Created on the first call and reused after that, so every message uses the same
        // non-cancelable dialog.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        // The null check covers a call made before showProgress has ever run.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }
}
