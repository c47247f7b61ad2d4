/*
 * Collects a phone number and asks the server to send a login code for it. It then opens the
 * verify screen with the result, or the apply screen when the server sets img_captcha_required to
 * "1". onCreate reads the optional "login" extra, wires the views and the agreement notice, and
 * registers for the login-success and applied-success local broadcasts. onDestroy unregisters that
 * same receiver, so the two calls must stay paired. click$jump runs the length, network and
 * fast-click checks before posting, and the response callbacks choose the next screen. The
 * receiver closes this screen once either broadcast arrives, for example after the verify screen
 * logs in.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity {
    private EditText phoneEt;
    private Button clearBtn;
    private String mPhone;
    private TextView tvNoticeAgree;
    /**
     * Holds the "login" intent extra; only its presence matters, and it decides what Back does.
     */
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginphone);

        state = getIntent().getStringExtra("login");

        initView();

        // format html
        initFormatHtml();
        // Either action finishes this screen, so it does not stay under the verify or home screen
        // once login or an application succeeds elsewhere.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_applied_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initFormatHtml() {
        String starStar = "温馨提示：未注册示例金融账号的手机号，登录时将自动注册，且代表您已同意";
        String colorName = "《示例金融用户服务协议》";
        // Two spans: a grey notice sentence and the agreement title in the accent colour. The
        // click listener is on the whole TextView, so tapping anywhere on it opens the agreement
        // page, not only the coloured title.
        String str = "<html><head><title></title></head><body><span><font color=\"#999999\">" + starStar + "</span>" + "<span>" +
                "<font color=\"#2ec1b0\">" + colorName + "</span>" + "</body></html>";
        tvNoticeAgree.setText(Html.fromHtml(str));
        tvNoticeAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, WebAgreeProtocolActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        phoneEt = (EditText) findViewById(R.id.phone_et);
        clearBtn = (Button) findViewById(R.id.clear_btn);
        tvNoticeAgree = (TextView) findViewById(R.id.tv_notice_agree);

        phoneEt.addTextChangedListener(textChangeListener);
        // show the soft keyboard after a short delay
        Timer timer = new Timer();
        // Fires once, 500 ms after initView, on the Timer's own background thread rather than the
        // UI thread, and asks the input manager to open the keyboard for the phone field.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) phoneEt.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEt, 0);
            }
        }, 500);
    }

    @Override
    public void click$Back(View view) {
        // With the extra present the screen simply closes back to its caller. Without it, the
        // introduction screen is started first, so Back lands there instead of on whatever lay
        // below.
        if (state != null) {
            finish();
        } else {
            Intent intent = new Intent(instance, IntroduceActivity.class);
            startActivity(intent);

            finish();
        }

    }

    public void click$clearText(View view) {
        phoneEt.setText("");
    }

    public void click$jump(View view) {
        // The checks short-circuit left to right: checkPhone runs first and stores the trimmed
        // number in mPhone, which requestCode and both callbacks read later.
        if (checkPhone() && SystemUtils.isNetworkConnected(this) && !SystemUtils.isFastClick()) {
            requestCode();
            // UMeng account sign-in statistics
            MobclickAgent.onProfileSignIn(phoneEt.getText().toString().trim());
        }
    }

    private boolean checkPhone() {
        mPhone = phoneEt.getText().toString().trim();
        // Only the length of the trimmed text is tested, not its characters. "12345678901" passes,
        // and a 10-character entry or one padded by inner spaces to another length shows the
        // phone_error toast.
        if (mPhone.length() != 11) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

    private void requestCode() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        hfqHttp.post("https://www.lending.example/c/reqcaptcha/", params, codeCallBack);
    }

    /**
     * On success a "1" in img_captcha_required sends the user to the apply screen; otherwise the
     * verify screen opens with code "0". An HTTP failure still opens the verify screen, but with
     * code "1", which that screen shows as a failed send with the resend button enabled. This
     * screen is never finished here; only the broadcast receiver closes it.
     */
    public RequestCallBack codeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (jsonObject.optString("img_captcha_required").equals("1")) {
                ToastTools.showToast("请先提交申请");
                Intent intent = new Intent(instance, ApplyActivity.class);
                startActivity(intent);
            } else {
                //verification code send success
                Intent intent = new Intent(instance, LoginVerifyActivity.class);
                intent.putExtra("code", "0");
                intent.putExtra("phone", mPhone);
                startActivity(intent);
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);


            Intent intent = new Intent(instance, LoginVerifyActivity.class);
            intent.putExtra("code", "1");
            intent.putExtra("phone", mPhone);
            startActivity(intent);

        }
    };
    TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field holds text; INVISIBLE keeps its space in
            // the layout, so the field does not shift.
            if (phoneEt.getText().length() != 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else if (phoneEt.getText().length() == 0) {
                clearBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Finishes on either registered action; the received intent is not inspected.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
