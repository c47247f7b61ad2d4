/*
 * Shows the details of one electricity meter and lets the user top it up through a chain of
 * requests. The meter id comes from the launching Intent and is posted to the detail endpoint. The
 * parsed MeterDetailModel, the unit price and the shared totalPay field drive the amount options
 * and the commit button label. Confirming the dialog posts an order, then a charge request for
 * that order_no, then hands the charge JSON to Pingpp. The result comes back through
 * onActivityResult.
 */
package com.belrelix.mymeterlibrary.my_meter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.LogUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.model.JsonUtils;
import com.belrelix.mymeterlibrary.my_meter.model.MeterDetailModel;
import com.belrelix.mymeterlibrary.my_meter.view.diallog.DialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;
import com.zallario.log.send.UploadLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的电表-购电详情页面
 */

public class MyMeterDetailActivity extends BaseActivity implements OnClickListener {
    private ImageView iv_back;
    private LoadViewUtils mLoadView;
    /**
     * Read from the "meter_id" Intent extra, defaulting to 0 when absent, and sent with both the
     * detail request and the order request.
     */
    private int meter_id;
    MeterDetailModel meterDetailModel;

    LinearLayout ll_detail_content;
    private TextView tv_meter_type_30;
    private TextView tv_meter_type_50;
    private TextView tv_meter_type_100;
    private TextView tv_meter_type_200;
    private TextView tv_online_des;
    private TextView tv_lave_kwh;
    private TextView tv_lave_kwh_des_left;
    private TextView tv_lave_kwh_des_right;
    private TextView tv_current_power;
    LinearLayout ll_commit;
    private TextView tv_commit;

    /**
     * Shared amount for the current top-up, reassigned by the option clicks and the detail
     * callback. totalPay() then converts it in place with UnitUtils.yen2Cent, so after that call
     * it holds the converted value that is sent as pay_amount.
     */
    int totalPay = 50;
    /**
     * Quantity computed in totalPay() as totalPay divided by unitPrice, later formatted by
     * getCalculateMeter for the order's quantity parameter.
     */
    double meterNum;
    int unitPrice;
    private ProgressDialog mProgressBar;
    private List<TextView> meterTypeList = new ArrayList<TextView>();
    private boolean ifMeterChecked = true;
    private double leave_money;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_meter_detail);

        // Turns on the Pingpp library's debug logging.
        PingppLog.DEBUG = true;

        meter_id = getIntent().getIntExtra("meter_id", 0);

        ((TextView) findViewById(R.id.tv_title)).setText("我的电表");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The retry listener re-runs requestMeterDetail, so the fail layout shown by the callbacks
        // offers a reload.
        mLoadView = new LoadViewUtils(this, (RelativeLayout) findViewById(R.id.loading_layout), new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMeterDetail();
            }
        });
        mLoadView.clearLoadingLayout();

        // Views must be bound before the request is sent, because meterDetailCallBack writes to
        // them.
        initView();
        requestMeterDetail();
    }

    private void initView() {
        tv_meter_type_30 = (TextView) findViewById(R.id.tv_meter_type_30);
        tv_meter_type_50 = (TextView) findViewById(R.id.tv_meter_type_50);
        tv_meter_type_100 = (TextView) findViewById(R.id.tv_meter_type_100);
        tv_meter_type_200 = (TextView) findViewById(R.id.tv_meter_type_200);
        // The index passed here selects the matching TextView in meterTypeList, so the add order
        // below must stay in the same order as these indices.
        setMeterClickListener(tv_meter_type_30, 0);
        setMeterClickListener(tv_meter_type_50, 1);
        setMeterClickListener(tv_meter_type_100, 2);
        setMeterClickListener(tv_meter_type_200, 3);
        meterTypeList.add(tv_meter_type_30);
        meterTypeList.add(tv_meter_type_50);
        meterTypeList.add(tv_meter_type_100);
        meterTypeList.add(tv_meter_type_200);

        ll_detail_content = (LinearLayout) findViewById(R.id.ll_detail_content);
        tv_online_des = (TextView) findViewById(R.id.tv_online_des);

        tv_lave_kwh = (TextView) findViewById(R.id.tv_lave_kwh);
        tv_lave_kwh_des_left = (TextView) findViewById(R.id.tv_lave_kwh_des_left);
        tv_lave_kwh_des_right = (TextView) findViewById(R.id.tv_lave_kwh_des_right);
        tv_current_power = (TextView) findViewById(R.id.tv_current_power);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        ll_commit = (LinearLayout) findViewById(R.id.ll_commit);
        ll_commit.setOnClickListener(this);
    }

    private void setMeterClickListener(TextView tv, final int type) {
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the selection on every option so that only the tapped one stays selected.
                for (int i = 0; i < meterTypeList.size(); i++) {
                    meterTypeList.get(i).setSelected(false);
                }
                meterTypeList.get(type).setSelected(true);
                ifMeterChecked = true;
                // Takes the amount for this option from getMeterNum, then converts it and
                // refreshes the button label through totalPay().
                totalPay = getMeterNum(type);
                totalPay();
            }
        });
    }

    /**
     * Maps option index 0 to 3 onto 50, 100, 200 and 300. Any other index returns 0, which
     * totalPay() shows as a bare label and onClick rejects with a toast.
     */
    private int getMeterNum(int type) {
        int meterNum = 0;
        switch (type) {
            case 0:
                meterNum = 50;
                break;
            case 1:
                meterNum = 100;
                break;
            case 2:
                meterNum = 200;
                break;
            case 3:
                meterNum = 300;
                break;
            default:
                break;
        }
        return meterNum;
    }

    /**
     * Disables every amount option and the commit button and dims the button label to 0.6 alpha,
     * so no order can be started for an offline meter.
     */
    private void offLine() {
        for (int i = 0; i < meterTypeList.size(); i++) {
            meterTypeList.get(i).setEnabled(false);
        }
        tv_commit.setText("充值");
        tv_commit.setEnabled(false);
        ll_commit.setEnabled(false);
        tv_commit.setAlpha(0.6f);
        tv_online_des.setText("电表离线");
    }

    /**
     * 请求网络获取电表详情
     */
    private void requestMeterDetail() {
        // The loading layout stays visible until meterDetailCallBack clears it or replaces it with
        // the fail layout.
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("meter_id", meter_id + "");
        hfqHttp.post("https://api.meterpay.example/c/meter/api/reqmeterdetail/", params, meterDetailCallBack);
    }

    private RequestCallBack meterDetailCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            // Any exception from parsing or from filling the views falls to the catch block. That
            // block disables commit, hides the content and shows the retry layout.
            try {
                mLoadView.clearLoadingLayout();
                ll_detail_content.setVisibility(View.VISIBLE);
                meterDetailModel = JsonUtils.parseMeterDetail(response);
                // The grey colour is applied only above 10. At 10 or below, the texts keep
                // whatever colour the layout gives them.
                if (meterDetailModel.getLave_kwh() > 10) {
                    tv_lave_kwh_des_left.setTextColor(Color.parseColor("#555555"));
                    tv_lave_kwh_des_right.setTextColor(Color.parseColor("#555555"));
                    tv_lave_kwh.setTextColor(Color.parseColor("#555555"));
                }

                // The current power is shown with two decimals, for example 12.345 becomes
                // "12.35".
                tv_current_power.setText("当前功耗" + String.format("%.2f", meterDetailModel.getCurrent_power()) + "w");

                unitPrice = meterDetailModel.getUnit_price();
                leave_money = meterDetailModel.getLeave_money();
                tv_lave_kwh.setText(UnitUtils.cent2Yen(leave_money));
                // Status 1 preselects the first option and sets totalPay to 50, the same value
                // getMeterNum(0) returns. Any other status takes the offline path.
                if (meterDetailModel.getMeter_statuts() == 1) {//电表在线
                    tv_meter_type_30.setSelected(true);
                    ll_commit.setEnabled(true);
                    totalPay = 50;
                    totalPay();
                } else {//电表离线
                    offLine();
                }
            } catch (Exception e) {
                LogUtils.e("MyMeterDetailActivity", String.valueOf(e));
                ll_commit.setEnabled(false);
                ll_detail_content.setVisibility(View.GONE);
                mLoadView.showFailLayout();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            mLoadView.showFailLayout();
        }
    };

    private void totalPay() {
        // A zero amount leaves the label without a figure. Every other amount goes through
        // yen2Cent, so this method must run exactly once after each fresh assignment to totalPay.
        if (totalPay == 0) {
            totalPay = 0;
            tv_commit.setText("充值");
        } else {
            totalPay = UnitUtils.yen2Cent(totalPay);
            // The float division means that a unitPrice of 0 yields Infinity rather than throwing.
            meterNum = (float) totalPay / unitPrice;
            tv_commit.setText("充值 " + UnitUtils.cent2Yen(totalPay) + " 元");
        }
    }

    /**
     * Formats the value to two decimals and then drops the last character, leaving one decimal.
     * For example, 12.345 formats to "12.35" and returns "12.3".
     */
    private String getCalculateMeter(double meterNum) {
        String result = String.format("%.2f", meterNum);
        String meterNumber = result.substring(0, result.length() - 1);
        return meterNumber;
    }

    @Override
    public void onClick(View v) {
        if (v == ll_commit) {
            // A zero amount only shows a toast. Otherwise the quantity is computed again from
            // totalPay and unitPrice and shown with the amount in the confirm dialog.
            if (totalPay == 0) {
                ToastTools.showToast("请填写充值度数");
            } else {
                EventUtils.meterOnclickPay(this, 0);
                double mMeterNum = (float) totalPay / unitPrice;
                String meternumber = getCalculateMeter(mMeterNum);
                DialogHelper.showMeterPayDialog(this, meternumber, UnitUtils.cent2Yen(totalPay), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button starts the order chain and then closes the dialog.
                        pay();
                        DialogHelper.dissmissMeterPayDialog();
                    }
                });

            }
        }
    }

    private void pay() {
        // The progress dialog stays up across the order and charge requests. It is hidden by
        // either request's failure handler or by the charge success handler.
        showProgress(getString(R.string.request_charge));

        HfqParams params = new HfqParams();
        params.addParameter("product_type", "10000001");
        // Every order field is read from meterDetailModel, which meterDetailCallBack sets on a
        // successful parse.
        params.addParameter("business_no", meterDetailModel.getAgency_id() + "");
        params.addParameter("product_no", meterDetailModel.getMeter_sn()+ "");
        params.addParameter("product_hfq_id", meter_id+ "");
        params.addParameter("product_name", meterDetailModel.getMeter_name()+ "");
        params.addParameter("user_name", meterDetailModel.getUser_name()+ "");
        params.addParameter("pay_amount", totalPay+ "");
        params.addParameter("unit_price", meterDetailModel.getUnit_price()+ "");
        // The quantity comes from the meterNum field that totalPay() last computed, so it matches
        // the figure shown in the confirm dialog.
        params.addParameter("quantity", getCalculateMeter(meterNum)+ "");
        params.addParameter("user_phone", meterDetailModel.getUser_phone());

        hfqHttp.post("https://api.meterpay.example/c/order/api/createorder/", params, orderCallBack);
    }

    private RequestCallBack orderCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            // optString returns an empty string when order_no is missing, and the charge request
            // is still posted with that value.
            String order_no = response.optString("order_no");

            HfqParams params = new HfqParams();
            params.addParameter("order_no", order_no + "");
            // The pay channel is fixed to "wx" for every charge.
            params.addParameter("pay_channel", "wx");
            hfqHttp.post("https://api.meterpay.example/c/order/api/charge/", params, chargeCallBack);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            hideProgress();
        }
    };

    private RequestCallBack chargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            hideProgress();
            // The "charge" object is passed as a JSON string to Pingpp.createPayment, which
            // reports back through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
            JSONObject chargeJsonObject = response.optJSONObject("charge");
            Pingpp.createPayment(MyMeterDetailActivity.this, chargeJsonObject
                    .toString());
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            hideProgress();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 处理支付结果
         */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK results are examined. The outcome is then read from the "pay_result"
            // and "error_msg" extras.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                LogUtils.e("PayActivity", errorMsg); // 错误信息
                // On "success" the meter home screen is opened and the upload log is sent.
                // "wx_app_not_installed" gets its own toast, "user_cancelled" stays silent, and
                // any other error text is shown as it is.
                if ("success".equals(result)) {
                    Intent intent = new Intent(this, MeterHomeActivity.class);
                    startActivity(intent);
                    uploadLog();
                } else if ("wx_app_not_installed".equals(errorMsg)) {
                    ToastTools.showToast("您没有安装微信");
                } else if (!"user_cancelled".equals(errorMsg)) {
                    ToastTools.showToast(errorMsg);
                }
            }
        }
    }

    private void uploadLog() {
        // Sends a log event with the fixed code "2002", empty busi_id and obj values, and the
        // current user id as the operator.
        UploadLog uploadLog = new UploadLog.Builder()
                .setEvent("2002")
                .setBusi_id("")
                .setObj("")
                .setOper_id(UserManager.getUserId())
                .build();
        uploadLog.upload();
    }

    public void showProgress(String msg) {
        // One dialog is created lazily and reused. It is not cancelable, so the user cannot
        // dismiss it while the order and charge requests are running.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        // The null check covers a failure handler running before showProgress has ever created the
        // dialog.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }
}
