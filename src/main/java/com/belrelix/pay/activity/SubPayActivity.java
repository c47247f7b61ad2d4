/*
 * Shows the details of one payment, passed in as a PayModel, and fetches the list of its
 * sub-payments. initData fills the header fields from the PayModel, and requestSubPayData then
 * posts its contract id. subpayCallBack parses the reply into SubPayModel items for the adapter
 * and replaces the loading layout with the list or with a failure layout. Tapping the failure
 * layout retries through the same request.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.SubPayAdapter;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * @类描述：子款支付页面
 * @项目名称：pay
 * @包名：com.belrelix.pay.activity
 */
public class SubPayActivity extends BaseActivity{

	private TextView subpayInfoDateTv;
	private TextView adressTv;
	private TextView subpayInfoRentTv;
	private TextView subpayInfoServiceChargeTv;
	private TextView subpayInfoPaymentTv;
	private TextView subpayInfoPayeeTv;
	
	private ListView listview;
	private ScrollView scrollview;
	
	private LoadViewUtils mLoadView;
	private SubPayAdapter subPayAdapter;
	/**
	 * Read from the payModel intent extra in initData; the header fields and the contract_id sent
	 * in the request both depend on it being present.
	 */
	private PayModel mPayModel;//上个页面的的数据
	
	/**
	 * 获取子款列表
	 */
	private HfqRequestCallBack subpayCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObj) {
			super.onCallSuccess(jsonObj);
			// The loading layout is cleared before parsing, so the list area shows whatever the
			// parsed list holds, even when it is empty.
			mLoadView.clearLoadingLayout();
            ArrayList<SubPayModel> list = JsonUtils.parseSubPayList(jsonObj);
            subPayAdapter.setData(list);
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
			mLoadView.showFailLayout();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subpay);
		initView();
		initData();
	}
	
	
	private void initView(){
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.subpay_title);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		subpayInfoDateTv = (TextView)findViewById(R.id.subpay_info_date);
		subpayInfoRentTv = (TextView)findViewById(R.id.subpay_info_rent);
		subpayInfoServiceChargeTv = (TextView)findViewById(R.id.subpay_info_service_charge);
		subpayInfoPaymentTv = (TextView)findViewById(R.id.subpay_info_payment);
		subpayInfoPayeeTv = (TextView)findViewById(R.id.subpay_info_payee);
		listview = (ListView)findViewById(R.id.listview);
		adressTv = (TextView)findViewById(R.id.adress_tv);
		listview.setFocusable(false);
		
		// Retry listener for the failure layout. requestSubPayData shows the loading layout itself
		// as well.
		mLoadView = new LoadViewUtils(instance, (RelativeLayout)findViewById(R.id.listview_layout), 
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mLoadView.showLoadingLayout();
						requestSubPayData();
					}
				});
		
	}
	
	
	private void initData(){
		// The adapter is attached before the first request, so subpayCallBack always has an
		// adapter to fill.
		subPayAdapter = new SubPayAdapter(instance);
		listview.setAdapter(subPayAdapter);
		mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
		//房屋地址
		adressTv.setText(mPayModel.getAddress());
		// Keeps only the text before the first space, so a value holding a date followed by a time
		// shows just the date.
		String t[] = mPayModel.getStart_date().split(" ");
		String t2[] = mPayModel.getEnd_date().split(" ");
		subpayInfoDateTv.setText(String.format(getString(R.string.pay_info_date), t[0], t2[0]));
		subpayInfoRentTv.setText(String.format(getString(R.string.subpay_info_rent), mPayModel.getPriceStr()));
		// user_pay_type is treated as 1-based: type 1 picks the first entry of the
		// subpay_info_payment array and type 2 the second. A value outside the array's range
		// throws.
		subpayInfoPaymentTv.setText(String.format(getString(R.string.subpay_info_payment),
				getResources().getStringArray(R.array.subpay_info_payment)[mPayModel.getUser_pay_type() - 1]));
		subpayInfoPayeeTv.setText(String.format(getString(R.string.subpay_info_payee), mPayModel.getPayee()));
		
		requestSubPayData();
	}
	
	private void requestSubPayData(){
		mLoadView.showLoadingLayout();
		HfqParams params = new HfqParams();
		// Concatenating with an empty string sends the contract id as a string parameter.
		params.addParameter("contract_id", "" + mPayModel.getContract_id());
		hfqHttp.post("http://www.rentpay.example/c/pay/api/listsubpay/", params, subpayCallBack);
	}
	
	@Override
	public void click$Back(View view) {
		finish();
	}
}
