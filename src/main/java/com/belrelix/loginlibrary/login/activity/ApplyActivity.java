/*
 * Collects an installment application (name, phone, verification code, city, address, rent,
 * payment option and pay date) and posts it to the server; the on-screen notice says unregistered
 * phones are registered on submit. Verification codes come from a two-step flow: the send button
 * opens an image-captcha dialog, and confirming it posts an SMS request the first time and a
 * voice-call request after that. codeCallBack and callCodeCallBack start the matching countdown
 * timer on code_btn. click$Confirm copies the inputs into fields, converts rent to fen and runs
 * the checks in order before requestApply posts those fields. A successful apply with a supported
 * city saves the user, broadcasts success and routes to home.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonbase.WebAgreeProtocolActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.loginlibrary.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 会分期申请
 */
public class ApplyActivity extends BaseActivity implements OnDownTimerListener,
        AdapterView.OnItemSelectedListener {
    private TextView tvApplyAgree;
    private Spinner spinner;
    private TextView rent_Date;
    /**
     * Spinner labels. onItemSelected maps the selected position to spinner_pay, and that position
     * number (0, 1 or 2) is sent as payment, not the label text.
     */
    private String[] form = {"押一付三", "押一付六", "押一付一年"};
    private ArrayAdapter<String> adapter;
    private EditText code_text;
    private EditText phone_num;
    private ImageView ic_phone_error;
    private ImageView ic_name_error;

    private EditText name_text;
    private EditText address_text;
    private EditText rent_text;
    private TextView city;
    /**
     * Read once when the activity is created and never moved, so both the initial date label and
     * the picker's starting date are that moment.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyhfq);

        // Stored before any request can run, because requestApply sends it as clientId.
        mClientId = JPushInterface.getRegistrationID(this);
        initView();
        initHtmlProtocol();
        initClick();
    }

    /**
     * 初始化协议的链接
     */
    private void initHtmlProtocol() {
        String html = "<html><head><title></title></head><body><span><font color=\"#999999\">温馨提示：未注册会分期账号的手机号，提交时将自动注册，且代表您已同意</span>" +
                "<span><font color=\"#2ec1b0\">《会分期用户服务协议》</span></body></html>";
        tvApplyAgree.setText(Html.fromHtml(html));
    }

    private void initClick() {
        tvApplyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.agreeProtocol(ApplyActivity.this, 1);
                Intent intent = new Intent(instance, WebAgreeProtocolActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        spinner = (Spinner) findViewById(R.id.spinner);
        rent_Date = (TextView) findViewById(R.id.rent_date);
        // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month index 0
        // and day 7 end in "-1-7". The date listener produces the same format, and the text is
        // sent unchanged as pay_date.
        rent_Date.setText(calendar.get(calendar.YEAR) + "-"
                + (calendar.get(calendar.MONTH) + 1) + "-"
                + calendar.get(calendar.DATE));
        code_text = (EditText) findViewById(R.id.code_text);
        phone_num = (EditText) findViewById(R.id.phone_num);
        name_text = (EditText) findViewById(R.id.name_text);
        address_text = (EditText) findViewById(R.id.address_text);
        rent_text = (EditText) findViewById(R.id.rent_text);
        code_btn = (Button) findViewById(R.id.code_btn);
        city = (TextView) findViewById(R.id.cityName);
        ic_name_error = (ImageView) findViewById(R.id.ic_name_error);
        ic_phone_error = (ImageView) findViewById(R.id.ic_phone_error);
        tvApplyAgree = (TextView) findViewById(R.id.tv_apply_agree_protocol);

        // A logged-in user's phone is filled from UserManager and locked, so checkPhone and the
        // code requests use the account number.
        if (UserManager.isLogin()) {
            phone_num.setEnabled(false);
            phone_num.setText(UserManager.getUserPhone());
        }

        adapter = new ArrayAdapter<>(ApplyActivity.this,
                android.R.layout.simple_spinner_item, form);
        adapter.setDropDownViewResource(R.layout.drop_down_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ApplyActivity");
    }

    /**
     * Copies every input into fields first; requestApply reads those fields, so it must only run
     * after this snapshot.
     */
    public void click$Confirm(View v) {
        user_name = name_text.getText().toString().trim();
        phone = phone_num.getText().toString().trim();
        captcha = code_text.getText().toString().trim();
        address = address_text.getText().toString().trim();
        rent = rent_text.getText().toString().trim();
        pay_date = rent_Date.getText().toString().trim();
        payment = spinner_pay + "";
        // 将rent换算为分 请求服务端
        if (!rent.equals("")) {
            try {
                rent_num = new BigDecimal(rent).movePointRight(2).intValueExact();
                rent = rent_num + "";
            } catch (NumberFormatException | ArithmeticException e) {
                rent = "";
            }
        }
        mcity = city.getText().toString();

        // The && chain stops at the first failing check, so each tap shows only one toast.
        // checkPhone and checkCode also refresh mPhone and mCode as they run.
        if (checkName(user_name) && checkPhone() && checkCode() && checkCity(mcity)
                && checkAddress(address) && checkRent(rent) && checkDate(pay_date)) {
            requestApply();
        }
    }

    private void requestApply() {
        HfqParams params = new HfqParams();
        params.addParameter("user_name", user_name);
        params.addParameter("phone", phone);
        params.addParameter("captcha", captcha);
        params.addParameter("address", address);
        params.addParameter("rent", rent);
        params.addParameter("payment", payment);
        params.addParameter("pay_date", pay_date);
        params.addParameter("city", mcity);
        params.addParameter("clientId", mClientId);
        hfqHttp.post("https://www.app.example/c/intent/api/apply/", params, applyCallBack);
    }

    /**
     * Formats the chosen date the same way as initView, adding 1 to the zero-based month.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            rent_Date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        }
    };

    /**
     * The picker always starts at the creation-time calendar, not at the date currently shown.
     */
    public void click$ApplyDate(View v) {
        dialog = new DatePickerDialog(ApplyActivity.this, listener,
                calendar.get(calendar.YEAR), calendar.get(calendar.MONTH),
                calendar.get(calendar.DATE));
        dialog.show();

    }

    //输入验证码的Dialog
    private XVerifyCodeDialog mDialog;
    //记录已发送的短信条数
    private int input = 1;

    public void click$SendVerifyCode(View v) {
        // checkPhone runs first, so mPhone is set before requestVerifyImg, and later requestCode
        // or requestCallCode, send it.
        if (checkPhone() && !SystemUtils.isFastClick()) {
            requestVerifyImg();
        }
    }


    private boolean checkPhone() {
        boolean result = false;
        mPhone = phone_num.getText().toString().trim();
        // Only the length is checked, so any 11-character input passes. The error icon is hidden
        // on success and shown on either failure.
        if (mPhone.length() == 0) {
            ic_phone_error.setVisibility(View.VISIBLE);
            ToastTools.showToast("请输入手机号");
        } else if (mPhone.length() != 11) {
            ic_phone_error.setVisibility(View.VISIBLE);
            ToastTools.showToast(R.string.phone_error);
        } else {
            ic_phone_error.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    private boolean checkCode() {
        boolean result = true;
        mCode = code_text.getText().toString().trim();
        if (TextUtils.isEmpty(mCode)) {
            result = false;
            ToastTools.showToast(R.string.code_error);
        }
        return result;
    }

    private boolean checkName(String name) {
        boolean result = false;
        // An empty name only shows a toast; the error icon is shown only for names that
        // RegexUtils.checkName rejects.
        if (name.equals("")) {
            ToastTools.showToast(R.string.apply_name_null);
        } else if (!RegexUtils.checkName(name)) {
            ic_name_error.setVisibility(View.VISIBLE);
            ToastTools.showToast(R.string.apply_name_worng);
        } else {
            ic_name_error.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    private boolean checkRent(String rent) {
        boolean result = true;
        if (rent.equals("")) {
            result = false;
            ToastTools.showToast(R.string.apply_rent_null);
        }
        return result;
    }

    private boolean checkAddress(String address) {
        boolean result = true;
        if (address.equals("")) {
            result = false;
            ToastTools.showToast(R.string.apply_address_null);
        }
        return result;
    }

    private boolean checkDate(String pay_date) {
        boolean result = true;
        if (pay_date.equals("")) {
            result = false;
            ToastTools.showToast(R.string.apply_time_null);
        }
        return result;
    }

    private boolean checkCity(String city) {
        boolean result = true;
        if (city.equals("")) {
            result = false;
            ToastTools.showToast(R.string.apply_city_null);
        }
        return result;
    }

    private void requestCode() {
        // A fresh timer bound to code_btn is built before posting, and codeCallBack starts it only
        // when the server accepts the request.
        mSecurityCountDownTimer = new SecurityCountDownTimer(this, code_btn);
        mSecurityCountDownTimer.setISNEWMODEL(true);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        hfqHttp.post("https://www.app.example/c/reqcaptcha/", params, codeCallBack);
    }

    /**
     * 请求获取语音验证码
     */
    private void requestCallCode() {
        mCallSecurityCountDownTimer = new CallSecurityCountDownTimer(this, code_btn);
        HfqParams params = new HfqParams();
        params.addParameter("phone", mPhone);
        params.addParameter("img_captcha", verifyImgCode);
        // type "2" separates this voice-code request from requestCode, which posts to the same
        // endpoint without it.
        params.addParameter("type", "2");
        hfqHttp.post("https://www.app.example/c/reqcaptcha/", params, callCodeCallBack);
    }

    // 倒计时结束后恢复按钮
    @Override
    public void onTimerStop() {
        // Clears the SMS timer reference and re-enables the button. It is relabelled for voice
        // codes because, after a successful SMS send, input exceeds 1 and later sends go through
        // requestCallCode.
        mSecurityCountDownTimer = null;
        code_btn.setEnabled(true);
        code_btn.setText("获取语音验证码");
    }

    //押付方式
    private int spinner_pay;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Positions 0 and 1 map to themselves; every other position maps to 2.
        if (position == 0) {
            spinner_pay = 0;
        } else if (position == 1) {
            spinner_pay = 1;
        } else {
            spinner_pay = 2;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void click$chooseCity(View v) {

        Intent intent = new Intent(instance, CityListActivity.class);
        mcity = city.getText().toString();
        // With no city chosen yet, the city list is opened with 北京 as its current city.
        if (mcity.equals("")) {
            intent.putExtra("city_now", "北京");
        } else {
            intent.putExtra("city_now", mcity);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen city is taken from the "city" extra only when data is present and the result
        // code is RESULT_CANCELED; any other result leaves the label unchanged.
        if (data != null && resultCode == RESULT_CANCELED) {
            String cityName = data.getExtras().getString("city");
            city.setText(cityName);
        }
    }

    @Override
    public void click$Back(View view) {
        // Logged-in users are routed to the home screen instead of just closing this one;
        // onBackPressed below behaves the same way.
        if (UserManager.isLogin()) {
            ARouter.getInstance().build("/home/act/home").navigation();
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (UserManager.isLogin()) {
            ARouter.getInstance().build("/home/act/home").navigation();
        } else {
            this.finish();
        }
    }

    //发送的手机号
    private String mPhone;
    private String user_name;
    private String address;
    private String rent;
    private int rent_num;
    private String captcha;
    //输入的手机验证码
    private String mCode;
    //输入的图片验证码
    private String verifyImgCode;
    //语音验证码倒计时
    private CallSecurityCountDownTimer mCallSecurityCountDownTimer;
    //倒计时
    private SecurityCountDownTimer mSecurityCountDownTimer;

    //获取验证码按钮
    private Button code_btn;
    //极光推送的注册ID
    private String mClientId;
    private String pay_date;
    private String payment;
    private String mcity;

    public void requestVerifyImg() {
        // A new dialog is built on every call, including the reopen after the server asks for
        // another image captcha, so mDialog always points to the latest one.
        mDialog = new XVerifyCodeDialog(instance);
        phone = phone_num.getText().toString().trim();
        // clickListener lets the user reload the image for the current phone number.
        mDialog.setVerifyImg(phone, clickListener);
        mDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling re-enables code_btn, which the confirm button disables.
                mDialog.dismiss();
                code_btn.setEnabled(true);
            }
        });
        mDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code_btn.setEnabled(false);
                verifyImgCode = mDialog.getVerifyCode();
                // An empty image code only shows a toast and keeps the dialog open for another
                // try.
                if (verifyImgCode.equals("")) {
                    ToastTools.showToast("请输入图片上的数字");
                } else {
                    // The first send is an SMS; after a successful SMS send, input is 2 or more
                    // and a voice code is requested.
                    if (input == 1) {
                        requestCode();
                    } else {
                        requestCallCode();
                    }
                }
            }
        });
        mDialog.show();
    }

    @Override
    protected void onPause() {
        // Ends the page timing begun in onResume.
        MobclickAgent.onPageEnd("ApplyActivity");
        super.onPause();
    }

    /**
     * Passes itself back to setVerifyImg so every reload keeps the same refresh behaviour.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            phone = phone_num.getText().toString().trim();
            mDialog.setVerifyImg(phone, this);
        }
    };
    /**
     * 发送语音验证码请求回调
     */
    public RequestCallBack callCodeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);

            String code = response.optString("code", "");
            String description = response.optString("description", "");

            // For this server code the description is shown inside the still-open dialog and no
            // timer starts.
            if ("01320017".equals(code)) {
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = response.optString("img_captcha_required");
                try {
                    // Exceptions from dismiss are swallowed so the rest of the branch still runs.
                    mDialog.dismiss();
                } catch (Exception e) {
                }

                // When the server asks for another image captcha, a new dialog opens instead of
                // the countdown starting.
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    code_btn.setEnabled(false);
                    // Starts the timer built in requestCallCode. input is not raised here, so
                    // later sends stay on voice.
                    mCallSecurityCountDownTimer.start();
                    // 验证码成功发出toast提示
                    ToastTools.showToast("语音验证码已发出，请注意接听");
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            try {
                // On a network failure the button is restored and the dialog closed so the user
                // can start again.
                code_btn.setEnabled(true);
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
    };
    /**
     * 会分期-验证码接口回调
     */
    public RequestCallBack codeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);

            String code = response.optString("code", "");
            String description = response.optString("description", "");

            if ("01320017".equals(code)) {
                // Clears the stored image code so the old value is not sent again, and keeps the
                // dialog open with the description.
                verifyImgCode = "";
                mDialog.setErrorMessage(description);
            } else {
                String img_captcha_required = response.optString("img_captcha_required");
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                if (img_captcha_required.equals("1")) {
                    requestVerifyImg();
                } else {
                    code_btn.setEnabled(false);
                    mSecurityCountDownTimer.start();
                    ToastTools.showToast("验证码已发出，请注意接收");
                    // Switches later sends to voice codes, matching the label set in onTimerStop.
                    input++;
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            try {
                code_btn.setEnabled(true);
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
    };

    /**
     * 会分期-申请会分期回调
     **/
    private RequestCallBack applyCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);

            // city_support decides the outcome. "1" saves the user, sends a local broadcast, opens
            // home and closes this screen; any other value only shows a toast and keeps the form.
            UserModel userModel = JsonUtils.parseUserModel(response);

            if (userModel.getCity_support().equals("1")) {
                // 保存user信息到本地
                UserManager.saveUser(userModel);
                // 发送申请成功广播
                Intent intent = new Intent("action_applied_success");
                SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(intent);
                ARouter.getInstance()
                        .build("/home/act/home").navigation();
                finish();
            } else {
                ToastTools.showToast("您申请的城市暂不支持会分期业务");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
        }
    };
    /**
     * Shared by click$Confirm, requestVerifyImg and clickListener, and sent in the apply request;
     * requestCode and requestCallCode send mPhone instead.
     */
    private String phone;
}
