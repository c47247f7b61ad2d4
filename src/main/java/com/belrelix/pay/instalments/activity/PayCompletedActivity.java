/*
 * Shows the outcome of a rent or deposit payment and offers the follow-up action. When the
 * launching intent does not flag success, a ChargingFragment runs and each completed cycle posts
 * pay_id, product_type and pay_type to the charge-status endpoint until the status reports success
 * or failure. A success flag in the intent skips polling and goes straight to the success path. On
 * success the page either shows a final state for the last instalment or fetches the pay list to
 * find the next instalment of the same contract. The button's text records the state reached, and
 * its click handler branches on that text, so labels set in paySuccess, paySuccessDetail and
 * payFail must match the strings checked there.
 */
package com.belrelix.pay.instalments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseFragmentActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.home.fragment.ChargeSuccessOrFail;
import com.belrelix.pay.home.fragment.ChargingFragment;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.UploadLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：支付结果页完成
 */
public class PayCompletedActivity extends BaseFragmentActivity {

    /**
     * Filled by payListCallBack from the pay list response and only used to find the next
     * instalment.
     */
    private ArrayList<PayModel> payModels;
    /**
     * Payment just made, read from the intent; its contract number, index and instalment count
     * drive the success path.
     */
    private PayModel mPayModel;

    private Button btn_charge;
    private TextView  tv_cancel;
    private ImageView iv_check;
    /**
     * Same-contract entry found in the pay list; it feeds the next-instalment button and
     * uploadLog, and stays null until payListCallBack matches one.
     */
    private PayModel nextPayModel;
    /**
     * Intent extras reused as request parameters for the status poll; PRODUCTTYPE also picks the
     * deposit ("1") or payment ("2") branches.
     */
    private String PAYID = "";
    private String PRODUCTTYPE = "";
    private String PAYTYPE = "";
    /**
     * Set once a poll returns a success or failure status; later cycle callbacks check it and send
     * no further requests.
     */
    private boolean OBTAINEDRESULT = false;

    private ChargingFragment chargingFragment;
    private ChargeSuccessOrFail chargeSuccessOrFail;
    /**
     * True when the launching intent reports the payment already succeeded, in which case no
     * polling happens.
     */
    private boolean PAYSUCCESS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycompleted);

        initView();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayCompletedActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("PayCompletedActivity");
        super.onPause();
    }

    private void initView() {

        btn_charge = (Button)findViewById(R.id.btn_charge);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.payResultToHome(PayCompletedActivity.this); //友盟自定义事件 支付结果页-返回首页
                onBackPressed();
            }
        });

        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has no separate state field: its visible text decides which branch
                // below runs, so each branch is keyed to a label set elsewhere in this class.
                String btnText = btn_charge.getText().toString().trim();
                if(btnText.equals("刷新结果")){
                    // Shown while polling; the fragment and its waiting view are checked because
                    // either may be absent.
                    if(chargingFragment != null && chargingFragment.getWaitingProgressView() != null)
                        chargingFragment.getWaitingProgressView().refresh();
                }
                //重新支付
                if(btnText.equals("重新支付")){
                    // Retrying sends the same mPayModel back to the deposit or payment screen and
                    // closes this page so it does not stay in the back stack.
                    if(PRODUCTTYPE.equals("1")){ //保证金页面
                        Intent inten = new Intent(instance,BondActivity.class); //跳转到保证金页面，如果是保证金订单
                        inten.putExtra("payModel", mPayModel);
                        inten.putExtra("deposit_id",mPayModel.getDeposit_id());
                        inten.putExtra("deposit_exist",mPayModel.getDeposit_exist());
                        inten.putExtra("deposit_price",mPayModel.getDeposit_price());
                        inten.putExtra("deposit_status",mPayModel.getDeposit_status());
                        inten.putExtra("bond_tag","1");
                        startActivity(inten);
                        finish();
                    }
                    if(PRODUCTTYPE.equals("2")){ //付款页面
                        Intent intent = new Intent(instance,PayActivity.class); //跳转到付款页面，如果是付款订单
                        intent.putExtra("payModel", mPayModel);
                        startActivity(intent);
                        finish();
                    }
                }
              //付款下一期
                if(btnText.equals("支付下一期")){
                    EventUtils.payResultToNext(PayCompletedActivity.this); //友盟自定义事件 支付结果
                    //如果是负数，直接返回，负数则没有下一期
                    if(!nextPayModel.getUnpay_priceStr().contains("-")){
                        uploadLog(); //埋点 支付结果页->点击下一期
                        Intent intent = new Intent(instance,PayActivity.class); //跳转到付款页面，如果是付款订单
                        intent.putExtra("payModel", nextPayModel);
                        startActivity(intent);
                        finish();
                    }else {
                        onBackPressed();
                    }
                }
                //返回首页
                if(btnText.equals("返回首页")){
                    EventUtils.payResultToHome(PayCompletedActivity.this); //友盟自定义事件 支付结果页-返回首页
                    onBackPressed();
                }
                //查看合同
                if(btnText.equals("查看合同")){

                    Intent intent = new Intent(PayCompletedActivity.this, MyContractActivity.class); //跳转到我的合同页面
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 上传页面日志
     * 跳转到下一期 上传页面日志
     */

    private void uploadLog(){
        // Logs only when a next instalment is known and its sub-pay id is not the empty string.
        if (nextPayModel != null && !"".equals(nextPayModel.getSubpay_id())) {
            UploadLog uploadLog = new UploadLog.Builder().setEvent("2001")
                    .setBusi_id(nextPayModel.getSubpay_id() + "").setObj("subpay")
                    .setOper_id(UserManager.getUserId()).build();
            uploadLog.upload();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The success flag, model and product type are read first because both branches below use
        // them.
        PAYSUCCESS = intent.getBooleanExtra("paySuccess",false);
        mPayModel = (PayModel) intent.getSerializableExtra("payModel");
        PRODUCTTYPE = intent.getStringExtra("product_type");
        if(!PAYSUCCESS){ //没有直接支付成功

            PAYID = intent.getStringExtra("pay_id");
            PAYTYPE = intent.getStringExtra("pay_type");
            // An empty pay_id only raises a toast; polling still starts and sends the empty value.
            if(TextUtils.isEmpty(PAYID)){
                ToastTools.showToast("pay_id为空");
            }

            // Each completed progress cycle triggers one status request, so the poll rate follows
            // the fragment's cycle length rather than a timer in this class.
            chargingFragment = new ChargingFragment(this);
            chargingFragment.setProgressListener(new ChargingFragment.ProgressListener() {

                @Override
                public void ACircleComplete() { //一个周期完成时的回调

                    if (!OBTAINEDRESULT) { //如果没有获取到结果

                        HfqParams params = new HfqParams();
                        params.addParameter("pay_id", PAYID);
                        params.addParameter("product_type", PRODUCTTYPE);
                        params.addParameter("pay_type", PAYTYPE);
                        hfqHttp.post("https://www.rentpay.example/c/pay/api/reqChargeStatus/", params, reChargeStateCallBack);//重新请求接口
                    }
                }

                @Override
                public void TimeOver() { //轮询结束时
                    chargingFragment.getWaitingProgressView().setNumber(10);
                    chargingFragment.getWaitingProgressView().startView(); //重新显示刷新结果按钮

                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Plain commit is used here because this runs during onCreate, before any state has
            // been saved.
            fragmentTransaction.replace(R.id.fl_container, chargingFragment).commit(); //替换成充值中的fragment

            // 显示底部按钮
            btn_charge.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);

        } else {
            paySuccess();
        }
    }

    /**
     * Swaps the result fragment into fl_container; an empty tips string keeps
     * ChargeSuccessOrFail's own text, and any exception during the swap is ignored.
     */
    private void toNextFragment(final boolean isSuccessed, String tips){
        try {
            // The charging fragment's progress is cancelled before the fragment is replaced.
            if(chargingFragment != null){
                chargingFragment.cancelProgressing();
            }

            chargeSuccessOrFail = new ChargeSuccessOrFail(isSuccessed);
            if(!tips.equals("")){
                chargeSuccessOrFail.setTips(tips); //设置提示文字
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translate_enter, R.anim.translate_exit);
            // commitAllowingStateLoss lets the swap go ahead when reached from a network callback
            // after the activity has saved its state, where commit would throw.
            fragmentTransaction.replace(R.id.fl_container, chargeSuccessOrFail).commitAllowingStateLoss(); //替换成支付结果的fragment
        } catch (Exception e) {
        }
    }

    /**
     * 重新请求支付订单列表
     */
    private RequestCallBack payListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // A parse failure leaves payModels as it was, so the loop below may see null and
                // do nothing.
                payModels = JsonUtils.parsePayList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (payModels != null && payModels.size() > 0)
                    for (PayModel pay : payModels) {
                        //找到付款单的下一期
                        if (pay.getContract_no().equals(mPayModel.getContract_no())) {
                            // Takes the first list entry with the same contract number; if none
                            // matches, the screen is not updated. paySuccessDetail changes views,
                            // so it is posted through runOnUiThread.
                            nextPayModel = pay;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paySuccessDetail();
                                }
                            });
                            break;
                        }
                    }
            } catch (Exception e) {
            }
        }
    };

    /**
     *  重新请求支付状态接口
     */
    private RequestCallBack reChargeStateCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // A missing charges object throws and is caught, leaving OBTAINEDRESULT false so
                // the next cycle polls again; any status other than 2, 4 or 5 likewise keeps
                // polling.
                String status = jsonObject.getJSONObject("charges").optString("status", "");
                if (status.equals("2")) { //支付成功
                    paySuccess();
                    OBTAINEDRESULT = true;
                }
                if (status.equals("4") || status.equals("5")) { //4,5为支付失败
                    payFail();
                    OBTAINEDRESULT = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付成功展示
     */
    private void paySuccess() {
        try {
            // Last-instalment check: with subpay_count 12 and index 12 the final screen is shown
            // and no list is fetched; with index 3 the code falls through to fetch the list. An
            // exception here also falls through to the fetch.
            if ((mPayModel.getSubpay_count() == mPayModel.getIndex())) { //额外判断最后一期
                if (PRODUCTTYPE.equals("1")) { //保证金
                    toNextFragment(true,"保证金支付成功");
                    btn_charge.setVisibility(View.VISIBLE);
                    btn_charge.setText("返回首页");
                    tv_cancel.setVisibility(View.INVISIBLE);
                }
                if (PRODUCTTYPE.equals("2")) { // 付款
                        toNextFragment(true,"第" + mPayModel.getIndex() + "期房租支付成功");
                    iv_check.setVisibility(View.VISIBLE);
                    btn_charge.setVisibility(View.VISIBLE);
                    btn_charge.setText("查看合同");
                    tv_cancel.setVisibility(View.VISIBLE);
                }
                return;
            }
        } catch (Exception e) {
        }
        // Reached when this is not the last instalment; payListCallBack picks the next instalment
        // and then calls paySuccessDetail.
        hfqHttp.post("https://www.rentpay.example/c/pay/api/list/", payListCallBack); //获取支付订单列表的下一期
    }

    /**
     * 支付成功下一期信息拼装
     */
    private void paySuccessDetail() {
        btn_charge.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        if (PRODUCTTYPE.equals("1")){ //保证金
            toNextFragment(true,"保证金支付成功");
            // For a deposit, only contract_status 3 offers paying the next instalment; any other
            // status keeps the home button.
            if (nextPayModel.getContract_status() != 3) {
                btn_charge.setText("返回首页");
            } else {
                btn_charge.setText("支付下一期");
            }
        }

        if (PRODUCTTYPE.equals("2")) { //付款
            toNextFragment(true,"第" + mPayModel.getIndex() + "期房租支付成功");
            btn_charge.setText("支付下一期");
        }
    }


    /**
     * 支付失败展示
     */
    private void payFail() {

        btn_charge.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        // This label makes the next click send the user back to the deposit or payment screen with
        // the same model.
        btn_charge.setText("重新支付");
        toNextFragment(false,"");
    }

    /**
     * 返回
     *
     * @param view
     */
    public void click$Back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // The broadcast is sent on every back navigation, whatever the payment outcome, before
        // progress is cancelled and the activity closes.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success")); //付款结果页发出广播
        if(chargingFragment != null){
            chargingFragment.cancelProgressing();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The Home key is routed through onBackPressed so the broadcast and progress cancellation
        // also happen then, and the event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
