/*
 * Screen where a phone number's verification code is entered, for registration when the intent has
 * no action and for password reset when the action is "forgetPassWorld". A countdown on the resend
 * button starts at once. When it stops, the label becomes "重新获取", and tapping the button then
 * checks the phone and opens an image-captcha dialog whose confirm button posts an SMS or voice
 * code request. Six typed characters enable the next button, which posts phone and code for
 * verification. The hint view's appear animation then either opens SetPwdActivity or runs a fade,
 * chosen by the hint text.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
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

/**
 * Description: 填写注册验证码页面
 */
public class RegistGetVerifyCodeActivity extends BaseActivity implements OnClickListener, OnDownTimerListener {
    // 提示布局
    private Button tv_second;

    // 短信验证码布局
    private EditText et_code;

    // 返回操作
    private ImageView iv_back;

    // 注册、忘记密码、标题
    private TextView tv_title;

    private ImageView iv_clearText;

    private Button btn_next;

    // 收到验证码布局
    private EditText phone_et;

    //提示
    private TextView tv_hint;


    /**
     * Starts as the intent's "phone" extra, is rebuilt without spaces by checkPhone, and is sent
     * with every request and forwarded to SetPwdActivity.
     */
    private String mPhone;
    private ProgressDialog mProgressBar;
    /**
     * Intent action: null or empty means registration, "forgetPassWorld" means password reset; it
     * picks the title, whether the phone field stays editable, and how a verified code is routed.
     */
    private String mAction;

    /**
     * Given to the captcha dialog through setVerifyImg; on click it calls setVerifyImg again with
     * mPhone and itself, so the dialog keeps the same handler.
     */
    public View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.setVerifyImg(mPhone, this);
        }
    };
    /**
     * A new dialog is built on every requestVerifyImg; the code-request callbacks dismiss it or
     * put the server's description on it.
     */
    private XVerifyCodeDialog mDialog;
    /**
     * Read from the dialog when it is confirmed; codeCallBack clears it when the server rejects
     * the captcha.
     */
    private String verifyImgCode;
    /**
     * Nothing in this class reassigns it, so the dialog's confirm button always takes the
     * requestCode branch.
     */
    private int input = 1; //1-- 短信验证码; 2--语音验证码
    /**
     * Built with this activity as its listener, so onTimerStop runs when it ends and sets it to
     * null; the request methods build a new one but start it only after a successful response.
     */
    private SecurityCountDownTimer mSecurityCountDownTimer;
    /**
     * Both animations are created on first use and then reused for every later hint.
     */
    private ScaleAnimation appearAnima;
    private ScaleAnimation fadeAnima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiy);
        // initView must run first because initData writes into tv_title and phone_et, which are
        // looked up there.
        initView();
        initData();
    }

    /**
     * 初始化得到的数据
     */
    private void initData() {
        mPhone = getIntent().getStringExtra("phone");
        mAction = getIntent().getAction();
        // Registration shows the phone locked; password reset leaves it editable; any other action
        // matches neither branch, so the title and phone field stay as the layout has them.
        if (null == mAction || "".equals(mAction)) {
            tv_title.setText("注册");
            phone_et.setText(mPhone);
            phone_et.setEnabled(false);
        } else if ("forgetPassWorld".equals(mAction)) {
            phone_et.setText(mPhone);
            tv_title.setText("忘记密码");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_hint = ((TextView) findViewById(R.id.tv_hint));
        iv_clearText = ((ImageView) findViewById(R.id.iv_clearText));
        phone_et = (EditText) findViewById(R.id.phone_et);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_second = (Button) findViewById(R.id.tv_second);
        btn_next = ((Button) findViewById(R.id.btn_next));
        // Stays disabled until the code watcher sees exactly six characters.
        btn_next.setEnabled(false);
        iv_clearText.setOnClickListener(this);
        tv_second.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // Starting the countdown at once means tv_second ignores taps until onTimerStop sets its
        // text to "重新获取".
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        mSecurityCountDownTimer.start();
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field returns early, so clearing the phone does not trigger
                // reformatting.
                if (null == s || s.length() == 0)
                    return;
                //去除多余空格，并在第3、8位插入空格
                StringBuilder sb = new StringBuilder();
                // Rebuilds the text: characters at indexes 3 and 8 are always kept, other spaces
                // are dropped, and when the builder reaches length 4 or 9 with a non-space last
                // character a space is put before it. Typing "13812" gives "138 12": "1381"
                // reaches length 4, a space goes in at index 3, then "2" is appended.
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if (sb.length() == 4 || sb.length() == 9)
                            if (sb.charAt(sb.length() - 1) != ' ')
                                sb.insert(sb.length() - 1, ' ');
                    }
                }
                // The field is only rewritten when the rebuilt text differs and is longer, which
                // happens when a space was added; shorter results are left alone.
                if (!sb.toString().equals(s.toString())) {
                    //此时替换了其它字符
                    if (sb.length() > s.length()) {
                        // Cursor position is derived from start. Typing the fourth digit gives s
                        // "1381", start 3, before 0; the rebuilt "138 1" has a space at index 3,
                        // so the index becomes 5, just after the new digit.
                        int index = start + 1;
                        //此时存在增加空格
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                phone_et.setText(sb.subSequence(0, sb.length() - 1));
                                index--;
                            }
                        } else if (before == 1) {
                            index--;
                        }
                        // setText fires this watcher again, but the rebuilt text is already
                        // formatted, so the second pass finds no difference and the recursion
                        // ends.
                        phone_et.setText(sb.toString());
                        phone_et.setSelection(index);
                        return;
                    }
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
                // Exactly six characters enable the next button; any other length disables it,
                // including the empty field left by a resend.
                if (s.length() == 6) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing the view with each stored field.
        if (v == iv_back) {
            SystemUtils.hide_keyboard_from(instance, phone_et);
            finish();
        } else if (v == tv_second) {
            // Taps during the countdown are ignored because only onTimerStop sets this label;
            // checkPhone also rebuilds mPhone from the field before the captcha dialog opens.
            if (tv_second.getText().toString().equals("重新获取")) {
                if (!checkPhone()) {
                    return;
                }
                // Clearing the code also disables the next button through the code watcher.
                et_code.setText("");
                // 请求验证码
                requestVerifyImg();
            }
        } else if (v == btn_next) {
            // 点击完成之后操作
            reqVerfiyState();
        } else if (v == iv_clearText) {
            phone_et.setText("");
        }
    }

    /**
     * 验证验证码的状态
     */
    public void reqVerfiyState() {
        String verfiyCode = et_code.getText().toString().trim();
        // Returns with no feedback when either SystemUtils check is true.
        if (!SystemUtils.isNetworkConnected(this) || SystemUtils.isFastClick()) {
            return;
        }
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("captcha", verfiyCode);
        // The result is handled by callback below; the request carries mPhone, not the current
        // phone field text.
        hfqHttp.post("https://www.loanapp.example/c/user/api/verifyphonecaptcha/", params, callback);
    }

    /**
     * For password reset it opens SetPwdActivity immediately. Other actions, including an empty
     * action, which falls to the last branch, set "注册成功", and the appear animation's end handler
     * matches that text and calls jump.
     */
    public RequestCallBack callback = new HfqLoginCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (mAction == null) {
                tv_hint.setText("注册成功");
                startHintAppearAnimation();
            } else if (mAction.equals("forgetPassWorld")) {
                jump();
                startHintAppearAnimation();
            } else {
                tv_hint.setText("注册成功");
                startHintAppearAnimation();
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
            // Shows the failure message s on the hint_info background.
            tv_hint.setText(s);
            tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
            startHintAppearAnimation();
        }
    };

    /**
     * 弹出图片验证码对话框，输入后重新请求验证码
     */
    public void requestVerifyImg() {
        // Each call builds a fresh dialog and drops any progress dialog before showing it.
        EventUtils.loginGetVerifyImg(this);
        mDialog = new XVerifyCodeDialog(instance);
        mDialog.setVerifyImg(mPhone, clickListener);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Cancelling re-enables tv_second so the user can ask again.
        mDialog.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                tv_second.setEnabled(true);
            }
        });
        mDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImgCode = mDialog.getVerifyCode();
                // An empty captcha shows a toast and keeps the dialog open.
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
        hideProgress();
        mDialog.show();
    }


    /**
     * 向服务器请求呼叫
     */
    private void requestCallCode() {
        EventUtils.loginGetCallCode(this);
        // The new timer starts only when callCodeCallBack gets a success without
        // img_captcha_required set to "1".
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        //type 消息类型：2 语音验证码
        params.addParameter("type", "2");
        hfqHttp.post("https://www.loanapp.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            // For this server code the description is shown in the dialog, which stays open so the
            // captcha can be retyped.
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                // optString without a default returns an empty string when the key is absent, so
                // the comparison then takes the else branch.
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }

                // A required image captcha opens a fresh dialog; otherwise code entry is focused,
                // the hint reports the voice call and the countdown starts.
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    phone_et.setEnabled(false);
                    tv_second.setVisibility(View.VISIBLE);
                    tv_second.setEnabled(true);
                    et_code.setVisibility(View.VISIBLE);
                    et_code.setFocusable(true);//获取焦点光标出现
                    et_code.setFocusableInTouchMode(true);  //能否用触摸方式获取焦点
                    et_code.requestFocus();//调用获取焦点方法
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
                tv_second.setEnabled(true);
                tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                // Only failures with no exception and a message starting with "des" are shown,
                // with that prefix removed: "desBusy" shows "Busy". Exceptions thrown while
                // updating the views are swallowed.
                if (null == e && null != s && s.startsWith("des")) {
                    tv_hint.setText(s.substring(3));
                    startHintAppearAnimation();
                }
            } catch (Exception e1) {
            }

        }
    };

    /**
     * 向服务器请求验证码
     */
    private void requestCode() {
        EventUtils.loginGetMsgCode(this);
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, tv_second);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://www.loanapp.example/c/reqcaptcha/", params, codeCallBack);
    }

    /**
     * Description: 短信验证码请求的回调，对返回的消息进行处理
     */
    public RequestCallBack codeCallBack = new RequestCallBackOnCode() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description", "");
            // Unlike the voice path, this also clears verifyImgCode before showing the
            // description.
            if ("01320017".equals(code)) {
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = jsonObject.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }

                // On the SMS path, a required image captcha opens ApplyActivity instead of
                // reopening the captcha dialog.
                if (img_captcha_required.equals("1")) {
                    //填写申请信息
                    EventUtils.apply(RegistGetVerifyCodeActivity.this, 0);
                    Intent intent = new Intent(instance, ApplyActivity.class);
                    startActivity(intent);
                } else {
                    phone_et.setEnabled(false);
                    tv_second.setVisibility(View.VISIBLE);
                    et_code.setVisibility(View.VISIBLE);
                    et_code.setFocusable(true);//获取焦点光标出现
                    et_code.setFocusableInTouchMode(true);  //能否用触摸方式获取焦点
                    et_code.requestFocus();//调用获取焦点方法
                    tv_second.setTextColor(Color.parseColor("#d1d1d1"));
                    tv_hint.setText("短信验证码已发出，请注意查收");
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.main_color));
                    // When this countdown ends, onTimerStop restores the resend label.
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
                // This failure path dismisses the dialog but, unlike the voice path, does not
                // re-enable tv_second.
                if (null == e && null != s && s.startsWith("des")) {
                    tv_hint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                    tv_hint.setText(s.substring(3));
                    startHintAppearAnimation();
                }
            } catch (Exception e1) {
            }
        }
    };

    /**
     * 开始提示信息出现的动画
     */
    private void startHintAppearAnimation() {
        // Clearing first lets a new hint restart the animation. It scales height from 0 to 1 over
        // 1500 ms around the default pivot at the view's top-left.
        tv_hint.clearAnimation();
        if (null == appearAnima) {
            appearAnima = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            appearAnima.setDuration(1500);
            appearAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hint text links the verify callback to navigation: "注册成功" leads to jump,
                    // anything else fades out.
                    if (tv_hint.getText().toString().equals("注册成功")) {
                        jump();
                    } else {
                        startFadeAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        tv_hint.setAnimation(appearAnima);
        tv_hint.setVisibility(View.VISIBLE);
        appearAnima.start();
    }

    /**
     * The action is forwarded only for password reset, and the phone goes under both the "phone"
     * and "Phone" keys; finish removes this screen from the back stack.
     */
    private void jump() {
        Intent intent = new Intent(instance, SetPwdActivity.class);
        if (mAction != null && mAction.equals("forgetPassWorld")) {
            intent.setAction(mAction);
        }
        intent.putExtra("phone", mPhone);
        intent.putExtra("Phone", mPhone);
        startActivity(intent);
        finish();
    }

    /**
     * 设置提示信息渐隐渐消的动画
     */
    private void startFadeAnimation() {
        tv_hint.clearAnimation();
        if (null == fadeAnima) {
            // Shrinks height from 1 to 0 over 5000 ms, then INVISIBLE keeps the hint's layout
            // space.
            fadeAnima = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            fadeAnima.setDuration(5000);
            fadeAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_hint.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        tv_hint.setAnimation(fadeAnima);
        fadeAnima.start();
    }

    private boolean checkPhone() {
        // Splitting on single spaces and joining strips the formatting: "138 1234 5678" becomes
        // "13812345678". mPhone is overwritten even when the regex check then fails.
        String[] s = phone_et.getText().toString().trim().split(" ");
        mPhone = "";
        for (String str : s) {
            mPhone += str;
        }
        if (!RegexUtils.checkPhone(mPhone)) {
            ToastTools.showToast(R.string.phone_error);
        } else
            return true;
        return false;
    }

    @Override
    public void onTimerStop() {
        // Dropping the reference lets the next request build its own timer; the label text set
        // here is the one onClick checks before allowing a resend.
        mSecurityCountDownTimer = null;
        tv_second.setText("重新获取");
        tv_second.setTextColor(Color.parseColor("#3cd1c1"));
    }

    public void showProgress(String msg) {
        // The progress dialog is created once, cannot be cancelled, and is reused with a new
        // message on each call.
        if (null == mProgressBar) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing until showProgress has created the dialog; exceptions from dismiss are
        // swallowed.
        if (null != mProgressBar) {
            try {
                mProgressBar.dismiss();
            }catch (Exception e){

            }
        }
    }
}
