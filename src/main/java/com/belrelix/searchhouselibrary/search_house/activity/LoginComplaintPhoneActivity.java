/*
 * Collects a phone number, checks it, and asks the server for a login verification code after the
 * user types an image captcha into a dialog. A tap on the login button runs click$jump, which
 * calls checkPhone (it stores mPhone) and then requestVerifyImg. The dialog's confirm button
 * copies the captcha into vetifyImgCode and calls requestCode while the counter i is 1, or
 * requestCallCode otherwise. The two response callbacks either reopen the captcha dialog or finish
 * the send. An SMS success opens the verify screen and raises i, and a voice success starts a
 * countdown that keeps the button disabled until onTimerStop. The login button's enabled state is
 * shared by the dialog, both callbacks and the timer, and a local broadcast closes the screen.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.WebAgreeProtocolActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.DisplayUtil;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.utils.SystemUtils;
import com.belrelix.searchhouselibrary.search_house.widget.MDviews.ButtonIcon;
import com.belrelix.searchhouselibrary.search_house.widget.SystemBarTintManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * Implementing OnDownTimerListener lets the countdown built in requestCallCode (it receives this
 * activity) report its end through onTimerStop.
 */
public class LoginComplaintPhoneActivity extends BaseActivity implements OnDownTimerListener {
    private String phone;
    private EditText phoneEt;
    private Button btn_login_go;
    private TextView tvNoticeAgree;
    /**
     * Set only by checkPhone, then sent by both requests and passed to the verify screen.
     */
    private String mPhone;
    private XVerifyCodeDialog mdialog;
    private String vetifyImgCode;
    private ButtonIcon btiBack;
    private String state;
    private Button clearBtn;
    private ScrollView scrollview;
    private RelativeLayout title_rela;
    private int topHeight;
    /**
     * A new instance is built by every requestCallCode call before its post, so callCodeCallBack
     * starts the timer of the latest voice request.
     */
    private CallSecurityCountDownTimer mCallSecurityCountDownTimer;

    TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged runs on every edit, so a delayed scroll is queued for each
            // keystroke.
            changeScrollView();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When this test fails the length is 0, so the else-if always holds and the clear
            // button is hidden for an empty field.
            if (phoneEt.getText().length() != 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else if (phoneEt.getText().length() == 0) {
                clearBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Chooses the delivery of the next confirmed captcha: 1 sends an SMS code, any other value a
     * voice call. It rises only after an SMS success, so the first success moves it from 1 to 2
     * and every later send is a voice call.
     */
    private int i = 1;
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            phone = phoneEt.getText().toString().trim();
            // Passes itself again, so each tap re-reads the trimmed number and reloads the captcha
            // image for it.
            mdialog.setVerifyImg(phone, this);
        }
    };

    public RequestCallBack codeCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description");

            // For this response code the captcha is cleared, the server's description is shown,
            // and a fresh captcha dialog opens for a retry.
            if ("01320017".equals(code)) {
                vetifyImgCode = "";
                ToastTools.showToast(description);
                requestVerifyImg();
            } else {
                // A response that demands a captcha reopens the dialog with vetifyImgCode kept.
                // The button stays disabled from the confirm tap until cancel or a later callback
                // enables it.
                if (jsonObject.optString("img_captcha_required").equals("1")) {
                    requestVerifyImg();
                } else {
                    // Success path. The button is enabled again and the verify screen opens with
                    // this phone number, and the counter moves on so the next send uses the voice
                    // call.
                    btn_login_go.setEnabled(true);
                    Intent intent = new Intent(instance, LoginConplaintVerifyActivity.class);
                    intent.putExtra("code", "0");
                    intent.putExtra("phone", mPhone);
                    startActivity(intent);
                    ToastTools.showToast("验证码已发出，请注意接收");
                    i++;
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // On a network failure the button is enabled again and i is left unchanged, so a retry
            // uses the same delivery.
            super.onFailure(e, s);
            btn_login_go.setEnabled(true);
        }
    };

    public RequestCallBack callCodeCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            String code = jsonObject.optString("code", "");
            String description = jsonObject.optString("description");

            // Same branching as codeCallBack, except that vetifyImgCode is not cleared here.
            if ("01320017".equals(code)) {
                ToastTools.showToast(description);
                requestVerifyImg();
            } else {
                if (jsonObject.optString("img_captcha_required").equals("1")) {
                    requestVerifyImg();
                } else {
                    // The button stays disabled while the countdown runs, and onTimerStop enables
                    // it once the countdown ends.
                    btn_login_go.setEnabled(false);
                    mCallSecurityCountDownTimer.start();
                    ToastTools.showToast("语音验证码已发出，请注意接听");
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            btn_login_go.setEnabled(true);
        }
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action registered in onCreate closes this screen through the animated finish
            // below.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_complaint_phone);
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_transparent);
        state = getIntent().getStringExtra("login");
        initView();
        initFormatHtml();
        // The receiver sits on the local broadcast manager and must be removed in onDestroy, or it
        // would outlive the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_applied_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }


    private void initFormatHtml(){
        // Font tags make the notice grey and the agreement title in brackets teal. The click
        // listener covers the whole TextView, so a tap anywhere opens the agreement page.
        String html = "<html><head><title></title></head><body><span>" +
                "<font color=\"#999999\">温馨提示：未注册会分期账号的手机号，登录时将自动注册，" +
                "且代表您已同意" +
                "</span>" +
                "<span><font color=\"#2ec1b0\">《会找房用户服务协议》</span>" +
                "</body></html>";
        tvNoticeAgree.setText(Html.fromHtml(html));
        tvNoticeAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * 改变ScrollView的位置
     */
    public void changeScrollView() {
        // The Handler is created on the UI thread that calls this method, and the scroll runs 100
        // ms later. ScrollView.scrollTo clamps its target, so getHeight() as the y value lands at
        // the bottom.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.scrollTo(0, scrollview.getHeight());
            }
        }, 100);
    }



    private void initView() {
        title_rela = (RelativeLayout) findViewById(R.id.title_rela);
        DisplayUtil.init(instance);
        topHeight = DisplayUtil.dp2px(25);
        // From API 19 the translucent status bar set in onCreate lets content draw under it, so
        // the title is pushed down 25 dp. Older versions get no margin.
        if (Build.VERSION.SDK_INT < 19) {
            SystemUtils.setMargins(title_rela, 0, 0, 0, 0);
        } else {
            SystemUtils.setMargins(title_rela, 0, topHeight, 0, 0);
        }
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        clearBtn = (Button) findViewById(R.id.clear_btn);
        tvNoticeAgree = (TextView)findViewById(R.id.tv_notice_agree);
        btn_login_go = (Button) findViewById(R.id.btn_login_go);
        phoneEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });

        phoneEt.addTextChangedListener(textChangeListener);
        btiBack = (ButtonIcon) findViewById(R.id.bti_login_finish);
        btiBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void click$clearText(View v) {
        // Clearing the text fires the watcher, which hides the clear button.
        phoneEt.setText("");
    }

    public void click$jump(View view) {
        if (checkPhone()) {
            // Both branches focus the field and open the captcha dialog. SMS or voice is chosen
            // later by the confirm button from i.
            if (i == 1) {
                phoneEt.requestFocus();
                requestVerifyImg();
            } else {
                phoneEt.requestFocus();
                requestVerifyImg();
            }
        }
    }


    private boolean checkPhone() {
        // Only the trimmed length is checked: " 13800000000 " becomes 11 characters and passes,
        // while 10 digits shows a toast and returns false. The mPhone stored here must be set
        // before either request runs.
        mPhone= phoneEt.getText().toString().trim();
        if (mPhone.length() != 11) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

    private void requestCode() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", vetifyImgCode);
        hfqHttp.post("https://www.service-host.example/c/reqcaptcha/", params, codeCallBack);
    }

    private void requestCallCode() {
        // The timer is bound to the login button and receives this activity as its listener.
        mCallSecurityCountDownTimer =new CallSecurityCountDownTimer(this,btn_login_go);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", vetifyImgCode);
        // The voice request differs only by type "2", and the SMS request sends no type.
        params.addParameter("type", "2");
        hfqHttp.post("https://www.service-host.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    /**
     * 请求验证码图片
     */
    public void requestVerifyImg() {
        // Each call builds a new dialog and replaces mdialog, which the listeners below read.
        mdialog = new XVerifyCodeDialog(instance);
        phone = phoneEt.getText().toString().trim();
        mdialog.setVerifyImg(phone,clickListener);
        mdialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                btn_login_go.setEnabled(true);

            }
        });
        mdialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the captcha check, so on empty input it stays
                // disabled while the dialog remains open.
                btn_login_go.setEnabled(false);

                vetifyImgCode = mdialog.getVerifyCode();
                if (vetifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    if (i == 1) {
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                    // The dialog is dismissed only after a request has been posted, and the empty
                    // case keeps it on screen.
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    @Override
    public void onTimerStop() {
        // Called when the voice countdown ends, so the user can ask for a code again.
        btn_login_go.setEnabled(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close gets the bottom slide animation, including the back icon and the broadcast
        // receiver.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }
}
