/*
 * Screen where the signed-in user re-enters a password to pass a login check before reaching the
 * lock screen. Pressing next first posts the stored phone number to a user-check request, and only
 * after that succeeds is the trimmed, encrypted password posted; pwdLoginCallBack then writes the
 * outcome into tvHint. startAnimation scales tvHint, and when the animation ends it compares the
 * hint text with the success message to decide whether to close every tracked activity and open
 * LockActivity. The eye icon toggles masking, and a text watcher keeps next disabled until at
 * least six characters are typed.
 */
package com.belrelix.locklibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.AnimationUtils;
import com.belrelix.commonlibrary.commonutil.ApiException;
import com.belrelix.commonlibrary.commonutil.AppManager;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XEditText;
import com.belrelix.locklibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 输入密码 验证
 */
public class PwdVerifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTtitle;

    private XEditText mEditext;// 带有分隔符的输入框
    private TextView tvHint;
    /**
     * Starts true because initView masks the input; each eye click flips it only after swapping
     * the icon and transformation.
     */
    private boolean isHidden = true;//是不是隐藏密码
    private ImageView ivEye;

    private Button btnNext;


    public static void toIntent(Context mContext) {
        Intent intent = new Intent(mContext, PwdVerifyActivity.class);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_verify);
        // Registering with AppManager lets the success path close this screen through
        // finishAllActivity.
        AppManager.getAppManager().addActivity(this);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTtitle = (TextView) findViewById(R.id.tv_title);
        tvTtitle.setText("登录验证");
    }

    private void initView() {

        mEditext = (XEditText) findViewById(R.id.et_passworld);
        // 不使用分隔符
        mEditext.setSeparator("");
        mEditext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditext.addTextChangedListener(new EditTextListener());
        ivEye = (ImageView) findViewById(R.id.iv_eye);
        ivEye.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        tvHint = (TextView) findViewById(R.id.tv_hint);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            reqCheckUser();
        } else {//眼睛的显示隐藏
            // Any other view reaching this listener is treated as the eye toggle, and only iv_eye
            // is registered besides back and next. Revealed text is masked again; masked text is
            // shown with HideReturnsTransformationMethod.
            if (!isHidden) {//隐藏密码
                ivEye.setBackgroundResource(R.drawable.ic_eye_close);
                mEditext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//显示密码
                ivEye.setBackgroundResource(R.drawable.ic_eye_open);
                mEditext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEditext.postInvalidate();
            isHidden = !isHidden;
        }

    }

    /**
     * 验证当前用户，通过后再验证密码
     */
    private void reqCheckUser() {
        HfqParams params = new HfqParams();
        // Sends the phone number held by UserManager, not anything typed on this screen.
        params.addParameter("phone", UserManager.getUserPhone());

        hfqHttp.post("https://api.doorlock.example/c/doorlock/api/checkuser/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                // The password request is sent only from this success path, so it never runs
                // unless the user check passes.
                reqPwdLogin();
            }

        });
    }

    //改用手机验证
    public void click$Note(View view) {
        // Finishes this screen after starting phone verification, so going back does not return
        // here.
        PhoneVerifyActivity.toIntent(this, true);
        finish();
    }

    /**
     * 密码验证回调
     */
    public RequestCallBack pwdLoginCallBack = new HfqLoginCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            hiddenXProgressBar();
            super.onCallSuccess(jsonObject);

            // onAnimationEnd compares the hint against this exact text, so it must be changed in
            // both places together or the jump to LockActivity stops.
            tvHint.setText("密码输入正确");
            tvHint.setBackgroundColor(getResources().getColor(R.color.main_color));

            startAnimation();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            hiddenXProgressBar();
            // A transport exception is passed to ApiException; otherwise s is shown as the
            // message, and because it differs from the success text the animation ends without
            // navigating.
            if (e != null) {
                ApiException.detalException(e);
            } else {
                tvHint.setBackgroundColor(getResources().getColor(R.color.hint_info));
                tvHint.setText(s);
                startAnimation();
            }
        }
    };


    /**
     * 发起密码验证登录
     */
    private void reqPwdLogin() {

        String mPassworld = mEditext.getText().toString().trim();

        // Returns before showXProgressBar, so no progress bar is left showing when offline or when
        // the tap comes too fast.
        if (!SystemUtils.isNetworkConnected(this) || SystemUtils.isFastClick()) {
            return;
        }
        showXProgressBar();
        HfqParams params = new HfqParams();

        params.addParameter("password", EncryptUtils.Encrypt(mPassworld, ""));

        hfqHttp.post("https://api.doorlock.example/c/doorlock/api/checkpwd/", params, pwdLoginCallBack);

    }

    private void startAnimation() {
        AnimationUtils.startScaleAnimation(tvHint, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tvHint.getText().toString().trim().equals("密码输入正确")) {
                    //登入成功
                    AppManager.getAppManager().finishAllActivity();
                    // finishAllActivity has already closed every activity registered with
                    // AppManager, including this one, before LockActivity is started.
                    LockActivity.toIntent(PwdVerifyActivity.this);
                }
                // Runs on both outcomes, so the scale animation on tvHint is stopped whether or
                // not verification passed.
                AnimationUtils.stopScaleAnimation(tvHint);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // 监听输入事件Edittext
    private class EditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts the raw length before any trim: six characters, spaces included, enable next,
            // and five or fewer disable it.
            if (s.toString().length() <= 5) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
