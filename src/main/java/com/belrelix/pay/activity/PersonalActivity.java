/*
 * Personal page: it shows the user's phone number, the first letter of the name, and the counts of
 * contracts and vouchers. A ViewPager holds a contract fragment and a voucher fragment, and two
 * underline views follow the selected page. The "voucher" extra equal to 1 opens the voucher page.
 * initView fires the pay-list, voucher-list and user-info requests, whose callbacks fill the count
 * and name views. The voucher fragment can push a new count through SendMessageValue. The bottom
 * contract and event buttons open other activities and finish this one.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.fragment.MyContractFragment;
import com.belrelix.pay.fragment.MyEffectiveVoucherFragment;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.UserModel;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, MyEffectiveVoucherFragment.RefrashListner{

	private ViewPager viewpager;
	private ViewPagerFragmentAdapter adapter;
	private LinearLayout contractLayout;
	private LinearLayout eventLayout;
	private LinearLayout personalLayout;
	private RelativeLayout myContractBtn;
	private RelativeLayout myVoucherBtn;
	private View myContractLine;
	private View myVoucherLine;
	private List<Fragment> fragments;
	/**
	 * Read from the "voucher" extra, defaulting to 0, which keeps the contract page.
	 */
	private int voucher;//标志位，为1时直接显示代金券页
	private ArrayList<PayModel> mPayModels;
	private ArrayList<VoucherModel> mVoucherModels;
	/**
	 * Counts re-posts of the pay-list request after parse failures.
	 */
	private int retryTimes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		voucher = getIntent().getIntExtra("voucher", 0);
		//初始化数据
		initView();
		initData();
	}

	private void initView() {
		TextView phone = (TextView) findViewById(R.id.user_phone_tv);
		phone.setText(UserManager.getUserPhone());
		// These text views are declared further down the class.
		userFirstNameTv = (TextView) findViewById(R.id.user_firstname_tv);
		// 初始化各界面按钮
		contractLayout = (LinearLayout) findViewById(R.id.contract_btn);
		eventLayout = (LinearLayout) findViewById(R.id.event_btn);
		personalLayout = (LinearLayout) findViewById(R.id.personal_btn);
		contractLayout.setOnClickListener(clickListener);
		eventLayout.setOnClickListener(clickListener);
		personalLayout.setOnClickListener(clickListener);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		myContractBtn = (RelativeLayout) findViewById(R.id.my_contract_btn);
		myVoucherBtn = (RelativeLayout) findViewById(R.id.my_voucher_btn);
		myVoucherBtn.setOnClickListener(clickListener);
		myContractBtn.setOnClickListener(clickListener);
		myContractLine = findViewById(R.id.my_contract_line);
		myContractLine.setVisibility(View.VISIBLE);
		myVoucherLine = findViewById(R.id.my_voucher_line);
		contractNumberTv = (TextView) findViewById(R.id.contract_number_tv);
		voucherNumberTv = (TextView) findViewById(R.id.voucher_number_tv);
		// The requests are sent before initData builds the pager; their callbacks only touch the
		// text views assigned above.
		requestPayList();
		requestVoucherList();
		requestGetUserInfo();
	}

	public void initData() {

		MyContractFragment fm1 = new MyContractFragment();
		MyEffectiveVoucherFragment fm2 = new MyEffectiveVoucherFragment();
		// Registers this activity so the voucher fragment can update the count text.
		fm2.setRefrashListner2(this);
		fragments = new ArrayList<Fragment>();
		fragments.add(fm1);
		fragments.add(fm2);
		adapter = new ViewPagerFragmentAdapter(
				getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);
		viewpager.addOnPageChangeListener(this);
		// The page listener is added first, so selecting page 1 can also move the underline.
		if (voucher == 1) {
			viewpager.setCurrentItem(1);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setState(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setState(int position) {
		// Page 0 is contracts; any other position is treated as vouchers.
		if (position == 0) {
			myContractLine.setVisibility(View.VISIBLE);
			myVoucherLine.setVisibility(View.INVISIBLE);
		} else{
			myContractLine.setVisibility(View.INVISIBLE);
			myVoucherLine.setVisibility(View.VISIBLE);
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Moving to another section starts it with a fade and finishes this activity.
			// personal_btn has no case, so a click on it does nothing.
			case R.id.contract_btn:
				Intent intent = new Intent(instance, NewMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
				break;
			case R.id.event_btn:// 跳到活动
				Intent intent2 = new Intent(instance, EventActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
				break;
			case R.id.my_contract_btn:
				viewpager.setCurrentItem(0);
				break;
			case R.id.my_voucher_btn:
				viewpager.setCurrentItem(1);
				break;
			}
		}
	};

	/**
	 * 请求paylist接口
	 */
	private void requestPayList() {
		hfqHttp.post("https://www.rentpay.example/c/pay/api/list/", payListCallBack);

	}

	private RequestCallBack payListCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			try {
				mPayModels = JsonUtils.parsePayList(jsonObject);
			} catch (Exception e) {
				// Each parse failure re-posts the request until three retries have been made.
				// After failures 1 to 3 the counter reads 1, 2 and 3; the fourth failure shows an
				// empty list (count 0) and resets the counter.
				if(retryTimes < 3) {
					requestPayList();
					retryTimes ++;
					return;
				}else {
					mPayModels = new ArrayList<PayModel>();
					retryTimes = 0;
				}
			}
			contractNumberTv.setText(""+mPayModels.size());

		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);

		}
	};

	/**
	 * 请求代金券列表
	 */
	private void requestVoucherList() {
		HfqParams params = new HfqParams();
		// Asks only for vouchers whose use state is "0".
		params.addParameter("voucher_use_state", "0");
		hfqHttp.post("https://www.rentpay.example/c/voucher/api/list/", params, voucherListCallBack);
	}

	private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			mVoucherModels = JsonUtils.parseVoucherList(jsonObject);
			voucherNumberTv.setText(""+mVoucherModels.size());
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * click$Settings,个人设置
	 */
	public void click$Settings(View v) {
		Intent intent = new Intent(instance, SettingsActivity.class);
		startActivity(intent);
	}

	private TextView contractNumberTv;
	private TextView userFirstNameTv;

	private TextView voucherNumberTv;

	@Override
	public void SendMessageValue(java.lang.String strValue) {
		voucherNumberTv.setText(strValue);
	}

	/**
	 * 请求用户信息
	 */
	private void requestGetUserInfo() {
		hfqHttp.post("https://www.rentpay.example/c/user/api/getuserinfo/", userInfoCallBack);
	}

	private RequestCallBack userInfoCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			//获取用户名
			UserModel userModel = JsonUtils.parseUserModel(jsonObject);
			// The first character of a non-empty name is shown as the initial; an empty name
			// leaves the view unchanged.
			if(!userModel.getName().isEmpty())
				userFirstNameTv.setText(userModel.getName().substring(0, 1));
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page timing, which onPause ends under the same page name.
		MobclickAgent.onPageStart("PersonalActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalActivity");
	}
}
