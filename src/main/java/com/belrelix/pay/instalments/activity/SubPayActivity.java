/*
 * Shows the instalment summary of one contract and its list of sub-payments. The contract fields
 * (address, date range, rent, payment method, payee) come from the PayModel in the launching
 * intent. The sub-payment list is fetched by contract_id and handed to SubPayAdapter. A
 * LoadViewUtils overlay on the list area shows loading, is cleared on success and switches to a
 * failure layout on error, and tapping that overlay requests the list again.
 */
package com.belrelix.pay.instalments.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.SubPayAdapter;
import com.belrelix.pay.home.model.SubPayModel;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * 功能：子订单 列表
 */
public class SubPayActivity extends BaseActivity {

    private TextView subpayInfoDateTv; //分期时间
    private TextView subpayInfoRentTv; //分期房租
    private TextView subpayInfoServiceChargeTv; //分期服务费
    private TextView subpayInfoPaymentTv; //分期付款方式
    private TextView subpayInfoPayeeTv; //分期收款账号
    private TextView adressTv; //公寓地址
    private ListView listview; //分期列表
    private SubPayAdapter subPayAdapter;
    private ScrollView scrollview;

    /**
     * Overlay for listview_layout; its click listener is the retry path after a failed request.
     */
    private LoadViewUtils mLoadView;

    private PayModel mPayModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subpay);

        initView();

        initData();


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SubPayActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SubPayActivity");
        super.onPause();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.subpay_title); //设置title

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        subpayInfoDateTv = (TextView) findViewById(R.id.subpay_info_date);
        subpayInfoRentTv = (TextView) findViewById(R.id.subpay_info_rent);
        subpayInfoServiceChargeTv = (TextView) findViewById(R.id.subpay_info_service_charge);
        subpayInfoPaymentTv = (TextView) findViewById(R.id.subpay_info_payment);
        subpayInfoPayeeTv = (TextView) findViewById(R.id.subpay_info_payee);

        listview = (ListView) findViewById(R.id.listview);
        adressTv = (TextView) findViewById(R.id.adress_tv);
        listview.setFocusable(false);

        //新加载图
        mLoadView = new LoadViewUtils(instance, (RelativeLayout) findViewById(R.id.listview_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadView.showLoadingLayout();
                requestSubPayData(); //分期请求
            }
        });

    }

    private void initData() {

        // The adapter is attached empty and filled later by subpayCallBack.
        subPayAdapter = new SubPayAdapter(instance);
        listview.setAdapter(subPayAdapter);
        // initView must run first, since the views written here are bound there.
        mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
        adressTv.setText(mPayModel.getAddress()); //设置公寓地址

        // Only the text before the first space of each date is shown.
        String[] start_date = mPayModel.getStart_date().split(" ");
        String[] end_date = mPayModel.getEnd_date().split(" ");
        subpayInfoDateTv.setText(String.format(getString(R.string.pay_info_date), start_date[0], end_date[0])); //设置分期时间

        subpayInfoRentTv.setText(String.format(getString(R.string.subpay_info_rent), mPayModel.getPriceStr())); //设置分期房租

        // user_pay_type is 1-based against the subpay_info_payment array: type 1 picks element 0,
        // type 2 picks element 1.
        subpayInfoPaymentTv.setText(String.format(getString(R.string.subpay_info_payment), getResources().getStringArray(R.array.subpay_info_payment)[mPayModel.getUser_pay_type() - 1])); //设置付款方式
        subpayInfoPayeeTv.setText(String.format(getString(R.string.subpay_info_payee), mPayModel.getPayee())); //设置收款账号


        requestSubPayData(); //分期请求

    }

    /**
     * 分期请求
     */
    private void requestSubPayData() {
        // Every request, including retries, shows the loading overlay until the callback clears it
        // or swaps it for the failure layout.
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // contract_id is sent in its string form.
        params.addParameter("contract_id", mPayModel.getContract_id()+"");
        hfqHttp.post("https://www.rentpay.example/c/pay/api/listsubpay/", params, subpayCallBack);
    }

    /**
     * 分期请求 回调
     */
    private HfqRequestCallBack subpayCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout(); //清除加载图
            // The parsed list goes to the adapter only after the overlay is cleared.
            ArrayList<SubPayModel> subPayModels = JsonUtils.parseSubPayList(jsonObject);
            subPayAdapter.setData(subPayModels);
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            super.onFailure(e, msg);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 返回
     *
     * @param view
     */
    @Override
    public void click$Back(View view) {
        finish();
    }

}
