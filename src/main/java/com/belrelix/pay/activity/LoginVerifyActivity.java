/*
 * Takes a six-digit code typed into six one-character boxes and posts it with the phone number and
 * the push client id to the login endpoint. On success it saves the returned user and moves to the
 * home screen. The "code" extra from the phone screen sets the starting state: "0" means an SMS
 * already went out, so the countdown starts at once, and "1" means sending failed, so the resend
 * button stays enabled. The resend button asks for another SMS code first and for voice codes
 * after one SMS send succeeds here. Each kind of code has its own countdown, and the countdown
 * calls back into onTimerStop. A successful login broadcasts action_login_success, which also
 * closes the phone screen through its receiver.
 */
package com.belrelix.pay.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.interfaces.OnDownTimerListener;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.UserModel;
import com.belrelix.pay.timer.CallSecurityCountDownTimer;
import com.belrelix.pay.timer.SecurityCountDownTimer;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginVerifyActivity extends BaseActivity implements OnDownTimerListener {
    private ProgressDialog mProgressBar;
    private RelativeLayout hintLayout;
    private TextView hintTv;
    private Button codeBtn;
    private SecurityCountDownTimer mSecurityCountDownTimer;
    private CallSecurityCountDownTimer mCallSecurityCountDownTimer;
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private EditText edit4;
    private EditText edit5;
    private EditText edit6;
    private String mClientId;
    // 1 until the first SMS code was sent; afterwards a voice code is requested
    private int i = 1;
    /**
     * Built by checkCode from the six boxes and read by requestLogin, so checkCode must run just
     * before each login request.
     */
    private String mCode;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify);
        mPhone = getIntent().getStringExtra("phone");
        // Read once when the screen is created and sent unchanged with every login request.
        mClientId = PushManager.getInstance().getClientid(instance);
        initView();
        String value = getIntent().getStringExtra("code");
        // Code "0" disables the button until the countdown reaches onTimerStop and shows the sent
        // hint. Code "1" gives the hint the hint_info background with a failure message and leaves
        // the button enabled for a retry. Any other value shows no hint at all.
        if (value.equals("0")) {
            mSecurityCountDownTimer = new SecurityCountDownTimer(this, codeBtn);

            codeBtn.setEnabled(false);
            mSecurityCountDownTimer.start();
            hintLayout.setVisibility(View.VISIBLE);
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("验证码已发出，请注意接收");
        } else if (value.equals("1")) {
            codeBtn.setEnabled(true);
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }

        // A successful login here also sends action_login_success, so this receiver fires
        // alongside the finish in jump.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_applied_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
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
        // Focus starts on the first box so typed digits go there. The keyboard is then requested
        // 500 ms later from the Timer's background thread.
        edit1.setFocusable(true);
        edit1.setFocusableInTouchMode(true);
        edit1.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) edit1.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit1, 0);
            }
        }, 500);
    }

    /**
     * Finishing here keeps Back on the home screen from returning to code entry.
     */
    private void jump() {
        Intent intent = new Intent(instance, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Disabled at once so a second tap cannot send a duplicate request while one is in flight. The
     * callbacks re-enable it only on failure; on success the countdown keeps it off until
     * onTimerStop.
     */
    public void click$SendVerifyCode(View view) {
        codeBtn.setEnabled(false);
        // i only grows after a successful SMS send in codeCallBack. So when the screen opened with
        // code "0", the first tap here still asks for another SMS, and every tap after a
        // successful one asks for a voice call.
        if (i == 1) {
            MobclickAgent.onEvent(instance, "verifycode_btn");
            requestCode();
        } else {
            MobclickAgent.onEvent(instance, "callverifycode_btn");
            requestCallCode();
        }
    }

    private boolean checkCode() {
        // Joins the boxes in order, e.g. "1","2","3","4","5","6" gives "123456". Only the total
        // length is tested, so one empty box leaves five characters and fails with the six-digit
        // toast.
        mCode = edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString() + edit5.getText().toString() + edit6.getText().toString();
        if (TextUtils.isEmpty(mCode) || mCode.length() != 6) {
            ToastTools.showToast("请输入6位验证码");
            return false;
        }
        return true;
    }

    private void requestCode() {
        // A fresh SMS timer is created before posting but started only in codeCallBack on success,
        // so a failed request leaves no countdown running.
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        hfqHttp.post("https://www.lending.example/c/reqcaptcha/", params, codeCallBack);
    }

    private void requestCallCode() {
        // Same endpoint as requestCode; the extra type "2" is the only difference in the request,
        // and success starts the separate call timer.
        mCallSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("type", "2");
        hfqHttp.post("https://www.lending.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    private void requestLogin() {
        // The dialog cannot be cancelled by the user; both login callbacks dismiss it first.
        showProgress("正在登录喵。。。");
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("captcha", mCode);
        params.addParameter("clientId", mClientId);
        hfqHttp.post("https://www.lending.example/c/login/", params, loginCallBack);
    }

    /**
     * On success with img_captcha_required "1", it opens the apply screen and closes this one.
     * Otherwise it starts the SMS countdown, shows the sent hint and advances i so later requests
     * use voice. On failure it re-enables the button and shows the failure hint on the hint_info
     * background.
     */
    public RequestCallBack codeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
                finish();
            } else {
                //verification code send success
                codeBtn.setEnabled(false);
                mSecurityCountDownTimer.start();
                hintLayout.setVisibility(View.VISIBLE);
                mAppShowAction.setDuration(1000);
                hintLayout.startAnimation(mAppShowAction);
                hintTv.setText("验证码已发出，请注意接收");
                i++;
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);

            codeBtn.setEnabled(true);
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }
    };
    /**
     * Mirrors codeCallBack but starts the call countdown and shows the voice-code hint, and leaves
     * i unchanged.
     */
    public RequestCallBack callCodeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
                finish();
            } else {
                //voice verification code send success
                codeBtn.setEnabled(false);
                mCallSecurityCountDownTimer.start();
                hintLayout.setVisibility(View.VISIBLE);
                mAppShowAction.setDuration(1000);
                hintLayout.startAnimation(mAppShowAction);
                hintTv.setText("语音验证码已发出，请注意接听");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);

            codeBtn.setEnabled(true);
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            mAppShowAction.setDuration(1000);
            hintLayout.startAnimation(mAppShowAction);
            hintTv.setText("获取验证码失败，请检查手机号并重新获取。");
        }
    };

    private RequestCallBack loginCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            // finish only schedules destruction, so after the receivers react this method still
            // parses and saves the user and then calls jump.
            SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_login_success"));
            UserModel userModel = JsonUtils.parseUserModel(jsonObject);
            UserManager.saveUser(userModel);
            jump();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            hideProgress();
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackgroundColor(getResources().getColor(R.color.hint_info));
            hintTv.setText("验证码输入有误，请重新输入。");
            // Each setText fires that box's watcher. Boxes two to six move focus back one box when
            // emptied, so clearing them in order ends with focus on edit5; the final requestFocus
            // puts the cursor back on the first box.
            edit1.setText("");
            edit2.setText("");
            edit3.setText("");
            edit4.setText("");
            edit5.setText("");
            edit6.setText("");
            edit1.requestFocus();
        }
    };

    TextWatcher textChangeListener1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty content moves on to the second box. Unlike the later watchers, this
            // one has no step back because there is no earlier box.
            if (edit1.getText().length() != 0) {
                edit2.requestFocus();
            }
        }
    };

    TextWatcher textChangeListener2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly one character advances and an empty box steps back. Two or more characters,
            // e.g. from a paste, leave focus where it is.
            if (edit2.getText().length() == 1) {
                edit3.requestFocus();
            } else if (edit2.getText().length() == 0) {
                edit1.requestFocus();
            }
        }
    };

    TextWatcher textChangeListener3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    TextWatcher textChangeListener4 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    TextWatcher textChangeListener5 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    TextWatcher textChangeListener6 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing the last digit submits the code without a button. checkCode still rejects it
            // when an earlier box is empty, and an emptied last box steps back to the fifth.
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
    public void onTimerStop() {
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("重新获取验证码");
        codeBtn.setTextColor(getResources().getColor(R.color.main_color));
    }

    public void showProgress(String message) {
        // Created lazily on first use and reused afterwards; later calls only change the message
        // and show it again.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(message);
        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    /**
     * A single alpha fade from transparent to opaque, shared by every hint; callers set its
     * duration to 1000 ms before each start.
     */
    Animation mAppShowAction = new AlphaAnimation(0, 1);
    /**
     * Finishes on either registered action without reading the intent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
