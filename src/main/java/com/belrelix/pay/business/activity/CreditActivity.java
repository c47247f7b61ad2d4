/*
 * Shows a four-step credit check for a cash loan and submits the loan once every step is done.
 * Each onResume re-reads the loan values from the launch intent through initData and then asks the
 * server for the step statuses through reqAuthState. The status callback stores each status,
 * updates each row through updateAuthState, and enables the next button only when identity, job,
 * contact and phone are all 1. The next button opens a BorrowDialog whose confirm callback calls
 * doBorrow with the SMS code. A successful apply closes the page and sends a local broadcast
 * carrying the contract number.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BorrowDialog;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * @desc 现金贷借款认证
 */
public class CreditActivity extends BaseActivity implements View.OnClickListener, BorrowDialog.ConfirmBorrowCallBak {
    /**
     * Of these keys only BUNDLE_ACTION is read in this class; initData looks it up, along with the "money" extra.
     */
    public static final String EXPIRE_ACTION = "expire";//认证信息过期
    public static final String UNVERIFIED_ACTION = "unverified";//没有认证
    public static final String BUNDLE_ACTION = "borrow_bundle";//借款参数
    public static final String CONTRACT_NO_ACITON = "contract_no";//借款合同号

    private LinearLayout llRootView;//根布局
    private LinearLayout llIdentity, llJob, llContact, llPhone;//身份、工作、联系人、手机认证
    private TextView tvIdentity, tvJob, tvContact, tvPhone, loanAgreement;//身份、工作、联系人、手机认证状态
    private ImageView ivIdentity, ivJob, ivContact, ivPhone;//认证状态图标
    private Button btnNext;
    private LoadViewUtils mLoadView;
    private LinearLayout ll_agreement;
    private TextView tvTitle, tvHint;
    private TextView tvUserPre;//用户协议

    /**
     * These are server status codes. For the four step fields, 1 means done.
     * user_credit_auth_status uses 0 for a first loan and 2 for an expired check, and any other
     * value leaves the hint text as it is. All start at 0, so before the first response every step
     * counts as not done.
     */
    private int id_auth_status, job_auth_status, contact_auth_status, phone_auth_status, user_credit_auth_status;
    /**
     * Set by initData. On the money-only launch only the amount is set, so days and bank token
     * keep their earlier values, which are null on a new page.
     */
    private String mLoan_amount, mLoan_days, mBankId;
    
    /**
     * Starts the page with only an amount under the "money" extra. initData reads it only when no
     * BUNDLE_ACTION bundle is present.
     */
    public static void toIntent(Context mContext, String obejct){
        Intent intent = new Intent(mContext, CreditActivity.class);
        intent.putExtra("money",obejct);
        mContext.startActivity(intent);
    }

    /**
     * Starts the page with a bundle holding loan_amount, loan_days and bank_token. initData
     * prefers this bundle over the money extra.
     */
    public static void toIntent(Context mContext, Bundle bundle){
        Intent intent = new Intent(mContext, CreditActivity.class);
        intent.putExtra(BUNDLE_ACTION,bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creadit);

        // onCreate only builds the views. Loading runs in onResume, so coming back from a step
        // page refreshes the list.
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("信用验证");
        tvHint = (TextView) findViewById(R.id.tv_hint);

        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setVisibility(View.VISIBLE);
        btnCall.setText("联系客服");

        llIdentity = (LinearLayout) findViewById(R.id.ll_identity);
        llIdentity.setOnClickListener(this);
        tvIdentity = (TextView) findViewById(R.id.tv_identity);
        ivIdentity = (ImageView) findViewById(R.id.iv_identity);
        llIdentity.setOnClickListener(this);

        llJob = (LinearLayout) findViewById(R.id.ll_job);
        tvJob = (TextView) findViewById(R.id.tv_job);
        ivJob = (ImageView) findViewById(R.id.iv_job);
        llJob.setOnClickListener(this);

        llContact = (LinearLayout) findViewById(R.id.ll_contact);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        ivContact = (ImageView) findViewById(R.id.iv_contact);
        llContact.setOnClickListener(this);

        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        llPhone.setOnClickListener(this);

        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
        ll_agreement.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btn_next);
        // Enabled here, but each status response passes through updateAuthState. That turns the
        // button off unless all four steps are 1.
        btnNext.setEnabled(true);
        btnNext.setOnClickListener(this);

        llRootView = (LinearLayout) findViewById(R.id.ll_rootView);
        // The retry click on the failure layout shows the progress bar and repeats the status
        // request.
        mLoadView = new LoadViewUtils(this, (LinearLayout) findViewById(R.id.ll_load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXProgressBar();
                reqAuthState();
            }
        });

        tvUserPre = (TextView) findViewById(R.id.tv_userPre);
        tvUserPre.setOnClickListener(this);

        loanAgreement = (TextView) findViewById(R.id.loan_agreement);
        loanAgreement.setOnClickListener(this);
    }

    /**
     * 获取验证情况
     */
    private void reqAuthState() {
        // Sends a GET for the step statuses through the inherited hfqHttp client, with the backend
        // path passed as the api_url parameter.
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/user/credit/status/");
        hfqHttp.get("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                // The page is revealed before the null check, so a null body shows the page with
                // the statuses left from before.
                loadSuccess();
                if (jsonObject != null) {
                    id_auth_status = jsonObject.optInt("id_auth_status");
                    // Each field is stored before its updateAuthState call, because that method
                    // checks all four fields for the button. A missing key reads as 0 through
                    // optInt. The earlier calls still see the old phone value, and the last call
                    // sets the button for good.
                    updateAuthState(ivIdentity,tvIdentity,id_auth_status);

                    job_auth_status = jsonObject.optInt("job_auth_status");
                    updateAuthState(ivJob,tvJob,job_auth_status);

                    contact_auth_status = jsonObject.optInt("contact_auth_status");
                    updateAuthState(ivContact,tvContact,contact_auth_status);

                    phone_auth_status = jsonObject.optInt("phone_auth_status");
                    updateAuthState(ivPhone,tvPhone,phone_auth_status);

                    user_credit_auth_status = jsonObject.optInt("user_credit_auth_status");

                    if(user_credit_auth_status == 0){//首次
                        tvHint.setText("为保障资金安全，首次借款需要验证您的个人信息，审核通过后，三个月内再次借款无需验证");
                    }else if(user_credit_auth_status == 2){//过期
                        tvHint.setText("您的信用信息已过期，为保障资金安全，请再次验证");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                loadFailed();
            }
        });
    }

    /**
     * Runs on every resume. With a BUNDLE_ACTION bundle, all three loan values come from it.
     * Otherwise only the amount comes from the money extra.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(BUNDLE_ACTION);
            if (bundle != null) {
                mLoan_amount = bundle.getString("loan_amount");
                mLoan_days = bundle.getString("loan_days");
                mBankId = bundle.getString("bank_token");
            } else {
                mLoan_amount = intent.getStringExtra("money");
            }
        }
    }

    /**
     * Hides the content and shows the shared failure layout, whose retry handler was set in
     * initView.
     */
    private void loadFailed() {
        hiddenXProgressBar();
        mLoadView.showFailLayout();
        llRootView.setVisibility(View.GONE);
    }

    private void loadSuccess() {
        hiddenXProgressBar();
        mLoadView.clearLoadingLayout();
        llRootView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on the first resume after onCreate and on each return from a step page, so the
        // list is refreshed each time.
        initData();
        reqAuthState();
    }

    /**
     * 根据是否认证更新UI
     */
    private void updateAuthState(ImageView imageView, TextView tvStatus, int index) {
        // Only status 1 shows the check icon and the done text. 0, 2 or any other value shows not
        // done.
        if(index == 1){//认证完成
            imageView.setVisibility(View.VISIBLE);
            tvStatus.setText("已完成");
        }else{
            imageView.setVisibility(View.GONE);
            tvStatus.setText("未完成");
        }

        // The button is decided from the four stored fields, not from the index passed in. For
        // example, identity, job and contact at 1 with phone at 0 leaves the button disabled.
        if(id_auth_status == 1 && job_auth_status == 1 && phone_auth_status == 1 && contact_auth_status == 1){//四项验证均完成 才可以点击下一步
            btnNext.setEnabled(true);
        }else{
            btnNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_identity){//身份认证
            IdentityAuthActivity.toIntent(this);
        }else if(v.getId() == R.id.ll_job){//工作认证
            WorkAuthActivity.toIntent(this);
        }else if(v.getId() == R.id.ll_contact){//联系人认证
            ContactAuthActivity.toIntent(this);
        }else if(v.getId() == R.id.ll_phone){//手机认证
            // The phone step opens only after the other three are 1. Its current status is passed
            // on, so the phone page shows its done view when that status is 1.
            if(id_auth_status == 1 && job_auth_status == 1 && contact_auth_status == 1){
                PhoneAuthActivity.toIntent(this, phone_auth_status);
            } else {
                BusinessDialog.showHelpDialog(this, "提示", "您必须完成以上三项认证才可进行下一步");
            }
        }else if(v.getId() == R.id.ll_agreement) {//点击不做处理

        }else if(v.getId() == R.id.btn_next){//下一步
            // An empty or null amount makes the button do nothing, since the dialog text and the
            // apply request both use it.
            if (!TextUtils.isEmpty(mLoan_amount)) {
                showBorrowDialog();
            }
        } else if(v.getId() == R.id.iv_back){
            finish();
        } else if (v.getId() == R.id.tv_userPre) {
            showWebViewActivity("/v1/api/contracts/service_contract/","易贷现金贷用户协议");        //用户协议
        }else if(v.getId() == R.id.loan_agreement){
            showWebViewActivity("/v1/api/contracts/loan_contract/","借款协议");//借款协议
        }
    }

    /**
     * Passes the current loan values along with the contract path and title to the protocol page.
     * Days and bank token may be null on the money-only launch.
     */
    private void showWebViewActivity(String apiUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("loan_amount",mLoan_amount);
        bundle.putString("loan_days",mLoan_days);
        bundle.putString("bank_token", mBankId);
        bundle.putString("api_url", apiUrl);
        ProtocolWebViewActivity.toIntent(this,bundle);
    }

    /**
     * 弹出输入验证码提示框
     */
    private void showBorrowDialog() {
        // The dialog's confirm action reaches doBorrow on this activity through the registered
        // callback.
        final BorrowDialog mBorrowDialog = new BorrowDialog(this);
        mBorrowDialog.setMoney("借款金额：" + mLoan_amount + " 元");
        mBorrowDialog.setConfirmBorrowCallBak(this);
        mBorrowDialog.show();
        mBorrowDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and resets it through initialUI. Returning false lets
                // the key event go on to its default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mBorrowDialog.dismiss();
                    mBorrowDialog.initialUI();
                }
                return false;
            }
        });
    }

    /**
     * 点击联系客服
     */
    public void click$Edit(View view) {
        BusinessDialog.showCallPhoneDialog(this);
    }

    /**
     * 借款：提交借款申请，成功后关闭页面并广播合同号
     * 参数：loan_amount:借款额度 loan_days:借款天数 user_mobile_phone:用户手机
     * bank_token:银行卡token captcha:弹出框的短信验证码
     */
    @Override
    public void doBorrow(String captch) {
        // Sends the amount, days and bank token from initData, the user's phone from UserManager,
        // and the SMS code from the dialog. As in the status request, the backend path goes in
        // api_url, and method names the verb.
        HfqParams params = new HfqParams();
        params.addParameter("loan_amount", mLoan_amount);
        params.addParameter("loan_days", mLoan_days);
        params.addParameter("user_mobile_phone", UserManager.getUserPhone());
        params.addParameter("bank_token", mBankId);
        params.addParameter("captcha", captch);
        params.addParameter("method", "post");
        params.addParameter("api_url", "/v1/api/loan/apply/");
        hfqHttp.post("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {

            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                if (jsonObject != null) {
                    String contract_no = jsonObject.optString("contract_no");
                    // On a non-null body the page closes first, and then action_borrow_success is
                    // sent with the contract number, which is empty if the key is missing. A null
                    // body or a failure leaves the page open.
                    finish();
                    Intent intent = new Intent();
                    intent.putExtra("contract_no", contract_no);
                    intent.setAction("action_borrow_success");
                    SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

}
