/*
 * Shows the signed-in user's phone number and routes button taps to feedback, about, voucher and
 * user-info screens, each logged as an analytics event first. Logout asks for confirmation in an
 * XDialog and then posts a logout request. Local logout through LogoutUtils runs only once that
 * request reaches onCallSuccess.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.utils.LogoutUtils;
import com.belrelix.pay.utils.UmengUtil;
import com.belrelix.pay.widget.XDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 
 * @类描述：个人中心页面
 * @项目名称：pay
 * @包名：com.belrelix.pay.activity
 */
public class PersonalCenterActivity extends BaseActivity{
	/**
	 * 退出登录
	 */
	private RequestCallBack logoutCallBack = new HfqRequestCallBack(){
		@Override
		public void onCallSuccess(JSONObject jsonObj) {
			super.onCallSuccess(jsonObj);
			// Runs after the base callback has handled the success response, so local state is
			// cleared only when the server accepts the logout.
			LogoutUtils.logout();
		};
		
		@Override
		public void onFailure(HttpException error, String msg) {
			// Delegates entirely to the base handling, so a failed request leaves the user signed
			// in and the screen open.
			super.onFailure(error, msg);
		};
	};;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		initView();
	}
	
	private void initView() {
		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText(R.string.personal_center_title);
		TextView phoneTv = (TextView)findViewById(R.id.phone_tv);
		// The phone number is read from UserManager once at creation, so it is not refreshed while
		// this screen stays open.
		phoneTv.setText(UserManager.getUserPhone());
	}
	
	@Override
	public void click$Back(View view) {
		finish();
	}
	
	/**
	 * 意见反馈
	 * @param view
	 */
	public void click$FeedBack(View view){
		// SettingsActivity sends the same event ids, so taps from both screens are counted under
		// one analytics event.
		MobclickAgent.onEvent(instance, "feedback_btn");
		UmengUtil.feedBack(instance);
	}
	/**
	 * 关于我们
	 * @param view
	 */
	public void click$AboutUs(View view){
		MobclickAgent.onEvent(instance, "aboutus_btn");
		Intent intent = new Intent(instance, AboutUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 退出登录
	 * @param view
	 */
	public void click$Logout(View view){
		// Declared final so both anonymous listeners can dismiss this same dialog; each button
		// dismisses it before doing anything else.
		final XDialog xDialog = new XDialog(instance);
		xDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xDialog.dismiss();
				// The reply is handled by logoutCallBack, and this screen is not finished here.
				hfqHttp.post("http://www.rentpay.example/c/logout/", logoutCallBack);
			}
		}).setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xDialog.dismiss();
			}
		}).setContent(getString(R.string.logout_remind)).show();
	}
	
	/**
	 * 我的优惠券
	 * @param view
	 */
	public void click$MyVoucher(View view){
		MobclickAgent.onEvent(instance, "myvoucher_btn");
		Intent intent = new Intent(instance, MyVoucherActivity.class);
		startActivity(intent);
	}

	/**
	 * 用户信息
	 * @param view
	 */
	public void click$UserInfo(View view){
		MobclickAgent.onEvent(instance, "userinfo_btn");
		Intent intent = new Intent(instance, UserInfoActivity.class);
		startActivity(intent);
	}

}
