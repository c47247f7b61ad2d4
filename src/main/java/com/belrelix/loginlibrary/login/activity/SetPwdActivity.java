/*
 * Lets the user set or reset a password and then completes the matching sign-in step. The intent's
 * "Phone" extra and its action are read once in onCreate. On a finish click, onClick uses the
 * action to pick one of five request paths. Each path validates the password, encrypts it and
 * posts it together with any third-party login data cached in preferences under "nickname",
 * "login_source" and "source_id". The success callbacks chain onward: registration or a password
 * update either logs in through reqPwdLogin or returns to LoginActivity. A login result is saved
 * before jumpActivity leaves the screen, and the third-party cache is cleared once it is no longer
 * needed.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.loginlibrary.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zallario.log.send.UploadLog;

import org.json.JSONObject;

/**
 * Description: 设置QQ，微信，微博登录密码，忘记密码
 * 设置密码流程:
 *     1、注册后设置密码或者忘记密码
 *     2、三方登录设置密码
 */

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_password;
    private ImageView iv_eye;
    private Button btn_finish;
    /**
     * False while the field is masked; updatePwdState reads it to choose the next mode and then
     * flips it.
     */
    private boolean isHidden = false;
    /**
     * mAction starts as "" but initData replaces it with the intent action, which may be null, and
     * onClick treats null as the first-registration path. login_source is overwritten whenever
     * request parameters are built from the preference cache.
     */
    private String mPhone,mAction = "",login_source;
    private TextView tvTitle;
    /**
     * True only when the intent carries a non-empty "isModify" extra; it only changes the hint
     * text.
     */
    private boolean isModify;
    /**
     * Read once at creation from the "complain" preference; jumpActivity compares it with
     * "complain_value" to decide where to go after login.
     */
    private String isComplain;
    /**
     * Set by saveLoginSuccessStatus and read by uploadLog, so a login result must be saved before
     * jumpActivity runs.
     */
    private UserModel userModel;
    public static final String TITLE = "设置密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        initView();
        initData();
    }

    private void initData() {
        mPhone = getIntent().getStringExtra("Phone");
        mAction = getIntent().getAction();
        isComplain = PrefrenceUtils.getString("complain","");
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_password = (EditText) findViewById(R.id.et_passworld);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(TITLE);
        et_password.setHint(TITLE);
        isModify = getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("isModify"));
        if (isModify) {
            tvTitle.setText(TITLE);
            et_password.setHint("设置新密码");
        }
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        btn_finish = (Button) findViewById(R.id.btn_finish);

        // The field starts masked, which matches isHidden starting false.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_eye.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field restores the same hint that initView chose for the current
                // isModify value.
                if (s.length() == 0) {
                    if (isModify) {
                        et_password.setHint("设置新密码");
                    } else {
                        et_password.setHint(TITLE);
                    }
                }
                // The length check uses the untrimmed text, so typing the sixth character enables
                // the button; each request path checks the trimmed text again with checkPwdRule
                // before sending.
                if (s.length() >= 6 && s.length() <= 16)
                    btn_finish.setEnabled(true);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == iv_eye) {
            updatePwdState();
        } else if (v == btn_finish) {
            // "forgetPassWorld" updates an existing account's password. "login_action" updates or
            // registers depending on the "isOldUser" extra, which defaults to false and so to
            // registering. "phoneVerify" updates the password and then opens user info.
            // "old_user_never_save_pwd" uses quick login. Any other non-null action does nothing.
            if (mAction != null) {
                if (!"".equals(mAction) && mAction.equals("forgetPassWorld")) {
                    reqUpdatePwd(true);
                } else if (!"".equals(mAction) && mAction.equals("login_action")) {
                    boolean oldUserOrNot = getIntent().getBooleanExtra("isOldUser",false);
                    reqUpdatePwd(oldUserOrNot);
                } else if (!"".equals(mAction) && mAction.equals("phoneVerify")) {
                    phoneVerifyRequest();
                } else if (!"".equals(mAction) && mAction.equals("old_user_never_save_pwd")) {
                    setPwdOfOldUserWhoNeverSetted();
                }
            } else {
                setPwdRequest();
            }
        }
    }

    /**
     * When offline, or on a rapid repeat click, it returns with no progress and no message.
     * Otherwise it posts the quick-login request with the source sent as login_source, and on
     * success finishes login the same way as password login.
     */
    private void setPwdOfOldUserWhoNeverSetted() {
        String passworld = et_password.getText().toString().trim();
        if(!RegexUtils.checkPwdRule(passworld)) {
            ToastTools.showToast("新密码格式不正确，请重新输入");
        } else if (!SystemUtils.isNetworkConnected(instance) || SystemUtils.isFastClick()) {
            return;
        } else {
            startProgress("请稍等。。。");
            hfqHttp.post("https://www.lending-app.example/c/user/api/userquicklogin/", checkAddThreePartyLoginParams(false), userQuickLoginCallBack);
        }
    }

    /**
     * Success order matters: saving the user sets userModel, jumpActivity then uploads the log
     * using that model, and only after that is the third-party cache cleared.
     */
    private RequestCallBack userQuickLoginCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject result) {
            super.onCallSuccess(result);
            stopProgress();
            saveLoginSuccessStatus(result);
            jumpActivity();
            cleanThreeLoginPartyCache();
        }
        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
            stopProgress();
        }
    };

    /**
     * Always sends the phone and the encrypted, trimmed password; third-party fields are added
     * only when the "nickname" preference exists. The nickname key follows login_source: "qq"
     * gives qq_nick_name, "wx" gives wx_nick_name, and any other value, including empty, gives
     * wb_nick_name. For example, source "wx" with isNew true yields wx_nick_name, source_id and
     * register_source=wx.
     */
    private HfqParams checkAddThreePartyLoginParams(boolean isNew) {
        HfqParams params = new HfqParams();
        String passworld = "";
        params.addParameter("phone",mPhone);
        passworld  = et_password.getText().toString().trim();
        params.addParameter("password", EncryptUtils.Encrypt(passworld,""));
        if(PrefrenceUtils.contains("nickname")) {
            login_source = PrefrenceUtils.getString("login_source","");
            if(login_source.equals("qq")){
                params.addParameter("qq_nick_name",PrefrenceUtils.getString("nickname",""));
            }else if(login_source.equals("wx")){
                params.addParameter("wx_nick_name",PrefrenceUtils.getString("nickname",""));
            }else{
                params.addParameter("wb_nick_name",PrefrenceUtils.getString("nickname",""));
            }

            params.addParameter("source_id",PrefrenceUtils.getString("source_id",""));
            if (isNew) {
                params.addParameter("register_source",login_source);
            } else {
                params.addParameter("login_source",login_source);
            }
        }
        return params;
    }

    private void phoneVerifyRequest() {
        String passworld = et_password.getText().toString().trim();
        if(!RegexUtils.checkPwdRule(passworld)) {
            ToastTools.showToast("新密码格式不正确，请重新输入");
        } else if (!SystemUtils.isNetworkConnected(instance) || SystemUtils.isFastClick()) {
            return;
        } else {
            startProgress("请稍等。。。");
            // Uses the password-update request with existing-user parameters, so a cached source
            // goes out as login_source.
            hfqHttp.post("https://www.lending-app.example/c/user/api/updatepassword/", checkAddThreePartyLoginParams(false), phoneVerifyCallback);
        }
    }

    private RequestCallBack phoneVerifyCallback = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject result) {
            super.onCallSuccess(result);
            stopProgress();
            // Opens user info on top of this screen without finishing it.
            Intent intent = new Intent(SetPwdActivity.this,UserInfoActivity.class);
            startActivity(intent);
        }
        @Override
        public void onFailure(HttpException exception, String error) {
            stopProgress();
            super.onFailure(exception, error);
        }
    };
    /**
     * Builds the same fields as checkAddThreePartyLoginParams inline, with isOldUser in place of
     * !isNew. True sends login_source and the password-update request; false sends register_source
     * and the new-user registration request. Both replies go to forgetPwdCallBack.
     */
    private void reqUpdatePwd(boolean isOldUser) {
        String passworld = et_password.getText().toString().trim();
        if(!RegexUtils.checkPwdRule(passworld)) {
            ToastTools.showToast("新密码格式不正确，请重新输入");
            return;
        }else {
            if (!SystemUtils.isNetworkConnected(instance) || SystemUtils.isFastClick()) {
                return;
            }
        }
        startProgress("请稍等。。。");

        HfqParams params = new HfqParams();
        params.addParameter("phone",mPhone);
        if(PrefrenceUtils.contains("nickname")){
            login_source = PrefrenceUtils.getString("login_source","");
            if(isOldUser){
                params.addParameter("login_source",login_source);
            }else{
                params.addParameter("register_source",login_source);
            }
            if(login_source.equals("qq")){
                params.addParameter("qq_nick_name",PrefrenceUtils.getString("nickname",""));
            }else if(login_source.equals("wx")){
                params.addParameter("wx_nick_name",PrefrenceUtils.getString("nickname",""));
            }else{
                params.addParameter("wb_nick_name",PrefrenceUtils.getString("nickname",""));
            }

            params.addParameter("source_id",PrefrenceUtils.getString("source_id",""));
        }
        params.addParameter("password",EncryptUtils.Encrypt(passworld,""));
        if (isOldUser) {
            hfqHttp.post("https://www.lending-app.example/c/user/api/updatepassword/", params, forgetPwdCallBack);
        } else {
            hfqHttp.post("https://www.lending-app.example/c/user/api/newuserregister/", params, forgetPwdCallBack);
        }
    }

    /**
     * 获取忘记密码数据
     */
    private RequestCallBack forgetPwdCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject result) {
            super.onCallSuccess(result);
            stopProgress();

            // Only "forgetPassWorld" and "login_action" reach reqUpdatePwd, so the else branch
            // handles "login_action".
            if (mAction.equals("forgetPassWorld")) {
                Intent intent = new Intent(SetPwdActivity.this, LoginActivity.class);
                // The cache is copied into extras before it is cleared below; clearing first would
                // make contains return false and drop these extras.
                if (PrefrenceUtils.contains("nickname")) {
                    intent.setAction("action_login_qq");
                    intent.putExtra("login_source", PrefrenceUtils.getString("login_source", ""));
                    intent.putExtra("source_id", PrefrenceUtils.getString("source_id", ""));
                    intent.putExtra("nickname", PrefrenceUtils.getString("nickname", ""));
                }
                startActivity(intent);
                finish();
                cleanThreeLoginPartyCache();
            } else {
                // Because the cache is cleared before reqPwdLogin, the login parameters built from
                // it carry only the phone and password.
                cleanThreeLoginPartyCache();
                reqPwdLogin();
            }
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
            stopProgress();
        }
    };

    /**
     * 发起登录请求
     *
     */
    public void reqPwdLogin() {
        // Only the network is checked here, with no fast-click guard; when offline it returns
        // silently and shows no progress.
        if (SystemUtils.isNetworkConnected(this)) {
            startProgress("正在登录喵。。。");

            hfqHttp.post("https://www.lending-app.example/c/user/api/pwdlogin/", checkAddThreePartyLoginParams(false), pwdLoginCallBack);
        }
    }
    /**
     * 获得请求结果并保存
     */
    public RequestCallBack pwdLoginCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject result) {
            super.onCallSuccess(result);
            stopProgress();
            saveLoginSuccessStatus(result);
            jumpActivity();
            cleanThreeLoginPartyCache();
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
            stopProgress();
        }
    };

    /**
     * 保存登录成功后的返回数据
     * @param object
     */
    private void saveLoginSuccessStatus(JSONObject object) {
        // Notifies in-process receivers of the login before the user model is parsed and stored.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_login_success"));
        userModel = JsonUtils.parseUserModel(object);
        UserManager.saveUser(userModel);
        EventUtils.loginSuccess(this, 1);
    }
    /**
     * 跳转页面
     */
    private void jumpActivity() {
        // With "complain_value" stored, it only closes this screen and clears that preference, so
        // later logins go to the home route instead.
        if(!"".equals(isComplain) && isComplain != null && "complain_value".equals(isComplain)) {
            finish();
            PrefrenceUtils.clearValue("complain","");
        } else {
            /**跳转至首页**/
            ARouter.getInstance().build("/home/act/home").navigation();
            finish();
        }
        // Runs after finish() on both branches; finish only schedules the close, so the upload
        // still happens.
        uploadLog();
    }

    /** 上传用户登录日志 */
    private void uploadLog() {
        // Depends on userModel from saveLoginSuccessStatus; the operator id is that user's id.
        UploadLog uploadLog = new UploadLog.Builder().setEvent("2000").setBusi_id("").setObj("")
                .setOper_id(userModel.getUser_id()).setControl("1").build();
        uploadLog.upload();
    }

    /**
     * 首次注册完设置密码请求
     *
     */
    private void setPwdRequest() {
        // First registration posts the new-user registration with isNew true, so a cached
        // third-party source is sent as register_source.
        String passworld = et_password.getText().toString().trim();
        if(!RegexUtils.checkPwdRule(passworld)) {
            ToastTools.showToast("新密码格式不正确，请重新输入");
        } else if (!SystemUtils.isNetworkConnected(instance) || SystemUtils.isFastClick()) {
            return;
        } else {
            startProgress("请稍等。。。");
            hfqHttp.post("https://www.lending-app.example/c/user/api/newuserregister/", checkAddThreePartyLoginParams(true), setPwdworldCallback);
        }
    }

    public RequestCallBack setPwdworldCallback = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject result) {
            super.onCallSuccess(result);
            // After registration it shows a toast, logs the register event, clears the cache and
            // then logs in with the same phone and password through reqPwdLogin.
            stopProgress();
            ToastTools.showToast("密码设置成功");
            EventUtils.regist(SetPwdActivity.this, 1);
            cleanThreeLoginPartyCache();
            reqPwdLogin();
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
            // Unlike the other callbacks, this one also shows the error text as a toast.
            ToastTools.showToast(error);
            stopProgress();
        }
    };

    /**
     * Removes each third-party key only if present, so a repeat call changes nothing; success
     * paths call it after reading the values they need.
     */
    private void cleanThreeLoginPartyCache() {
        if(PrefrenceUtils.contains("nickname")) {
            PrefrenceUtils.remove("nickname");
        }
        if(PrefrenceUtils.contains("login_source")) {
            PrefrenceUtils.remove("login_source");
        }
        if(PrefrenceUtils.contains("source_id")) {
            PrefrenceUtils.remove("source_id");
        }
    }

    /**
     * 是否显示密码
     */
    public void updatePwdState() {
        // While masked it switches to plain text with the open-eye icon; otherwise it masks again
        // with the closed-eye icon.
        if (!isHidden) {
            iv_eye.setBackgroundResource(R.drawable.ic_eye_open);
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            iv_eye.setBackgroundResource(R.drawable.ic_eye_close);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        et_password.postInvalidate();
        // The flag flips after the redraw request, so it records the mode just applied.
        isHidden = !isHidden;
    }
}
