/*
 * Verifies the user's phone carrier account. The service password the user types is encrypted with
 * an RSA public key read from the assets and posted to the server. The response process_code
 * drives the flow. 10008 shows a success toast and closes the page. 10002 opens an SMS dialog, and
 * its code is posted together with the token and website saved from the password response. Any
 * other code shows the server's content text. The launch extra picks the done view or the input
 * view, and the forgot-password link fetches carrier details for a service dialog.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.ClearEditText;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.dialog.SMSDialog;
import com.belrelix.pay.business.utils.encrypt.RSACipherStrategy;
import com.lidroid.xutils.exception.HttpException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @desc 手机认证
 */
public class PhoneAuthActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvPhone, tvForgetpwd;
    private ClearEditText tvServicePhone;
    private ImageView ivHelp;
    private Button btnCommit, btnAfresh;
    private LinearLayout llUnfinish, llFinish;

    private SMSDialog mDialog;

    /**
     * mToken and mWebSite come from the password response and are sent back with the SMS code.
     * mPhone_password holds the encrypted password and is reused in the captcha request.
     */
    private String mToken, mWebSite, mContent, mPhone_password;

    /**
     * Given the DER public key in initData, and used on every submit.
     */
    private RSACipherStrategy rsaCipherStrategy = new RSACipherStrategy();
    private InputStream inputStream;

    public static final String PHONE_AUTH_STATE = "phone_auth_state";//手机认证的状态

    /**
     * Only state 1 shows the done view. Any other value, including a missing extra (read as 0),
     * shows the input view.
     */
    public static void toIntent(Context context, int phone_auth_state) {
        Intent intent = new Intent(context, PhoneAuthActivity.class);
        intent.putExtra(PHONE_AUTH_STATE, phone_auth_state);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);

        initView();
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("手机认证");

        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setVisibility(View.VISIBLE);
        btnCall.setText("联系客服");

        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvServicePhone = (ClearEditText) findViewById(R.id.tv_servicephone);
        ivHelp = (ImageView) findViewById(R.id.iv_help);
        ivHelp.setOnClickListener(this);
        tvForgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
        tvForgetpwd.setOnClickListener(this);

        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setEnabled(true);
        btnCommit.setOnClickListener(this);

        llUnfinish = (LinearLayout) findViewById(R.id.ll_unfinish);
        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        btnAfresh = (Button) findViewById(R.id.btn_afresh);
        btnAfresh.setOnClickListener(this);
    }

    private void initData() {
        // The user's phone is shown masked through RegexUtils.hidePhone.
        tvPhone.setText(RegexUtils.hidePhone(UserManager.getUserPhone()));

        Intent intent = getIntent();
        if (intent != null) {
            int phone_auth_state = intent.getIntExtra(PHONE_AUTH_STATE, 0);
            if (phone_auth_state == 1) {//认证完成
                verifiedSuccess();
            } else {
                verifiedInvalid();//未认证或已过期
            }
        }

        // An IOException while opening or loading the key is caught and printed, and the page goes
        // on without telling the user.
        try {
            inputStream = getResources().getAssets().open("public_key.der");
            rsaCipherStrategy.initDerPublicKey(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示认证成功UI
     */
    private void verifiedSuccess() {
        llUnfinish.setVisibility(View.GONE);
        llFinish.setVisibility(View.VISIBLE);
    }

    /**
     * 显示验证失败（过期）
     */
    private void verifiedInvalid() {
        llUnfinish.setVisibility(View.VISIBLE);
        llFinish.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_help) {
            BusinessDialog.showHelpDialog(this, "", "");
        } else if (id == R.id.btn_commit) {//认证
            reqCreditPhone();
        } else if (id == R.id.tv_forgetpwd) {
            rqPhoneOperator();
        } else if (id == R.id.btn_afresh) {//重新认证
            // Re-verify only switches back to the input view. It sends no request.
            verifiedInvalid();
        }
    }

    /**
     * 获取运营商信息
     */
    private void rqPhoneOperator() {
        // Behind the forgot-password link: asks the server for the user's carrier and shows a
        // dialog naming the number to call for the service password. A null body or a failed
        // request still shows the dialog, with empty text and number.
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/user/phone_operator/");
        hfqHttp.get("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                if (jsonObject != null) {
                    String operator = jsonObject.optString("operator");
                    String telephone = jsonObject.optString("telephone");

                    BusinessDialog.showServiceDialog(PhoneAuthActivity.this, "您是" + operator + "用户 请拨打电话" + telephone + " ，转人工服务，获取服务密码", telephone);
                } else {
                    BusinessDialog.showServiceDialog(PhoneAuthActivity.this, "", "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                BusinessDialog.showServiceDialog(PhoneAuthActivity.this, "", "");
            }
        });
    }

    /**
     * 手机认证
     */
    private void reqCreditPhone() {
        // The trimmed input is encrypted before it is checked. An empty input only shows the
        // prompt toast and sends nothing.
        String mServicePwd = tvServicePhone.getText().toString().trim();
        mPhone_password = rsaCipherStrategy.encrypt(mServicePwd);
        if (!TextUtils.isEmpty(mServicePwd)) {
            showXProgressBar();
            // A local client with a 120 * 1000 = 120 000 ms (two minute) timeout hides the
            // inherited field for this request.
            HfqHttp hfqHttp = new HfqHttp();
            hfqHttp.setTimeOut(120 * 1000);
            HfqParams params = new HfqParams();
            params.addParameter("phone_password", mPhone_password);
            params.addParameter("captcha_type", "SUBMIT_CAPTCHA");
            params.addParameter("method", "post");
            params.addParameter("api_url", "/v1/api/user/credit/phone/");
            hfqHttp.post("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {

                @Override
                public void onCallSuccess(JSONObject jsonObject) {
                    super.onCallSuccess(jsonObject);
                    hiddenXProgressBar();
                    if (jsonObject != null) {
                        // The three values are saved on every non-null response, so a following
                        // 10002 round sends this response's token and website.
                        mWebSite = jsonObject.optString("website");
                        mContent = jsonObject.optString("content");
                        mToken = jsonObject.optString("token");
                        int processCode = jsonObject.optInt("process_code");

                        // 10008 ends the flow with a toast and closes the page. 10002 asks for an
                        // SMS code, and any other code shows the server's content text.
                        if (10008 == processCode) {
                            hiddenXProgressBar();
                            ToastTools.showToast("认证成功");
                            finish();
                        } else if (10002 == processCode) {
                            sendVerifyCode();
                        } else {
                            ToastTools.showToast(mContent);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    hiddenXProgressBar();
                }
            });
        } else {
            ToastTools.showToast("请输入服务密码");
        }
    }

    /**
     * The dialog does not close on an outside touch. Confirming with a non-empty code posts it. An
     * empty code or the cancel button only closes the dialog, and the user stays on the password
     * page.
     */
    private void sendVerifyCode() {
        mDialog = new SMSDialog(PhoneAuthActivity.this).setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = mDialog.getVerifyCode();
                mDialog.dismiss();
                if (!TextUtils.isEmpty(verifyCode)) {
                    showXProgressBar();
                    reqCreditPhoneCaptcha(verifyCode);
                }
            }
        }).setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setMessage("请填写" + RegexUtils.hidePhone(UserManager.getUserPhone()) + "收到的短信验证码");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * 手机认证短信验证码
     */
    private void reqCreditPhoneCaptcha(String captcha) {
        // Uses the same two-minute timeout as the password request. It resends the encrypted
        // password with the saved token and website, the code and the same captcha_type.
        HfqHttp hfqHttp = new HfqHttp();
        hfqHttp.setTimeOut(120 * 1000);
        HfqParams params = new HfqParams();
        params.addParameter("phone_password", mPhone_password);
        params.addParameter("method", "post");
        params.addParameter("api_url", " /v1/api/user/credit/phone/captcha/");
        params.addParameter("token", mToken);
        params.addParameter("website", mWebSite);
        params.addParameter("captcha", captcha);
        params.addParameter("captcha_type", "SUBMIT_CAPTCHA");
        hfqHttp.post("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {

            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                hiddenXProgressBar();
                if (jsonObject != null) {
                    // This response's token and website go only into locals, so a repeated 10002
                    // round sends the fields saved from the password response.
                    String webSite = jsonObject.optString("website");
                    String content = jsonObject.optString("content");
                    String token = jsonObject.optString("token");
                    int process_code = jsonObject.optInt("process_code");

                    if (10008 == process_code) {
                        ToastTools.showToast("认证成功");
                        finish();
                    } else if (10002 == process_code) {
                        // Another 10002 reopens the SMS dialog for a new code.
                        sendVerifyCode();
                    } else {
                        ToastTools.showToast(content);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                hiddenXProgressBar();
            }
        });
    }

    /**
     * 点击联系客服
     */
    public void click$Edit(View view) {
        BusinessDialog.showCallPhoneDialog(this);
    }
}
