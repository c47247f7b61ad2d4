/*
 * Shows the signed-in user's profile settings and drives the actions on them: filling in a missing
 * name, ID number or gender, changing the phone or password, logging out and cancelling the
 * account. On every resume, requestGetUserInfo hides the content, shows the loader and posts the
 * profile request. userInfoCallBack then fills the fields, masks the ID and phone, and decides
 * which rows stay editable. The click handlers later read the labels' placeholder texts to decide
 * whether to act. Logout and account cancellation share the same cleanup:
 * deleteBondAndBreachRecord, UserManager.clearUser, a preference reset and routing to the home
 * screen with fragment 2.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.FileUtils;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.loginlibrary.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人信息界面
 *
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code used by both the ID editor and the name editor; the profile is fetched again in
	 * onResume when the editor returns.
	 */
	public static final int USER_ID_CODE = 0;
	public static final int USER_HOME_ADDRESS = 1;
	public static final int USER_WORK_ADDRESS = 2;

	/**
	 * Switches the loading area between spinner, content and retry layout; its retry click calls
	 * requestGetUserInfo again.
	 */
	private LoadViewUtils mLoadView;
	/**
	 * Holds whichever custom dialog is open so that its own button listeners can dismiss it; every
	 * dialog built here overwrites it.
	 */
	private DialogUtils mDialog;
	/**
	 * Created lazily by showProgress and reused afterwards.
	 */
	private ProgressDialog mProgressBar;

	private LinearLayout ll_user_info_content;
	private TextView username_tv;
	private TextView userId_tv;
	private TextView userPhone_tv;
	private TextView userGender_tv;
	private ImageView iv_genderNext;
	private ImageView iv_userIdNext;
	private ImageView iv_userNameNext;
	private RelativeLayout rl_gender,rl_username,rl_userId;

	/**
	 * Any value other than 1 or 2 means no gender is recorded yet, and the success callback then
	 * unlocks the gender row.
	 */
	private int gender; // user gender 1:男；2:女
	private int can_edit_gender;
	private java.lang.String home_address;
	private java.lang.String work_address;

	/**
	 * Filled from the latest profile response; phone falls back to the locally stored number when
	 * the response has none, and it is passed on to the phone-change, password and
	 * account-cancellation flows.
	 */
	private java.lang.String name, user_id_no, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Must run after setContentView, because it looks up views in that layout.
		initView();
	}

	/**
	 * 初始化页面元素
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});
		ll_user_info_content = (LinearLayout) findViewById(R.id.ll_user_info_content);
		username_tv = (TextView) findViewById(R.id.username_tv);
		userId_tv = (TextView) findViewById(R.id.userId_tv);
		userPhone_tv = (TextView) findViewById(R.id.userPhone_tv);
		userGender_tv = (TextView) findViewById(R.id.userGender_tv);
		iv_genderNext = ((ImageView) findViewById(R.id.iv_genderNext));
		iv_userIdNext=(ImageView) findViewById(R.id.iv_userIdNext);
		iv_userNameNext=((ImageView) findViewById(R.id.iv_userNameNext));
		rl_gender=(RelativeLayout) findViewById(R.id.rl_gender);
		rl_username=(RelativeLayout) findViewById(R.id.rl_username);
		rl_userId=(RelativeLayout) findViewById(R.id.rl_userId);
		// The gender row starts disabled; only the success callback enables it, and only when no
		// gender is recorded, so a chosen gender cannot be changed here.
		rl_gender.setEnabled(false);
		mLoadView = new LoadViewUtils(this,
				(RelativeLayout) findViewById(R.id.loading_layout),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestGetUserInfo();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, makes edits from the ID, name and phone
		// screens appear when the user comes back.
		requestGetUserInfo();
		MobclickAgent.onPageStart("UserInforActivity");
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("UserInforActivity");
		super.onPause();
	}

	private RequestCallBack userInfoCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(org.json.JSONObject responseObj) {
			super.onCallSuccess(responseObj);
			UserModel model = JsonUtils.parseUserModel(responseObj);

			name = model.getName();
			user_id_no = model.getUser_id_no();
			home_address = model.getHome_address();
			work_address = model.getWork_address();
			phone = model.getUser_mobile(); // 手机号
			
			// Undoes the hiding done in requestGetUserInfo.
			mLoadView.clearLoadingLayout();
			ll_user_info_content.setVisibility(View.VISIBLE);
			// With an empty mobile in the response, the stored number is shown and the saved user
			// is left alone; otherwise the mobile is copied into the model's phone and the whole
			// model is saved as the current user.
			if (phone.equals("")) {
				
				phone = UserManager.getUserPhone(); // 本地存储的用户手机号
			}else{
				
				model.setPhone(phone);
				UserManager.saveUser(model);
			}
			gender = model.getUser_sex();
			can_edit_gender=model.getCan_edit_gender();
			
			// If the name fails RegexUtils.checkName, the label keeps its current text, and the
			// later check for 未填写 decides whether the row opens for editing.
			if (RegexUtils.checkName(name)) {
				username_tv.setText(name);
				username_tv.setTextColor(getResources().getColor(R.color.repayment_text));
				iv_userNameNext.setVisibility(View.INVISIBLE);
			}

			// Keeps the first four characters, inserts ten asterisks, then keeps everything from
			// index 14 on; an 18-character number shows as 4 + 10 + 4 characters. The length test
			// keeps substring(14) in range, and IDs of 14 or fewer characters are not written to
			// the label.
			if (!user_id_no.equals("") && user_id_no.length() > 14) {
				userId_tv.setText(user_id_no.substring(0, 4) + "**********"
						+ user_id_no.substring(14));
				userId_tv.setTextColor(getResources().getColor(R.color.repayment_text));
				iv_userIdNext.setVisibility(View.INVISIBLE);
			}
			// An 11-digit number shows its first 3 digits, four asterisks and the last 4 (from
			// index 7); numbers of 7 digits or fewer are shown unmasked.
			if (!phone.equals("") && phone.length() > 7) {
				userPhone_tv.setText(phone.substring(0, 3) + "****"
						+ phone.substring(7));
			} else {

				userPhone_tv.setText(phone);
			}

			if (gender == 1) {
				userGender_tv.setText("男");
				userGender_tv.setTextColor(getResources().getColor(R.color.repayment_text));
				iv_genderNext.setVisibility(View.INVISIBLE);
			} else if (gender == 2) {
				userGender_tv.setText("女");
				userGender_tv.setTextColor(getResources().getColor(R.color.repayment_text));
				iv_genderNext.setVisibility(View.INVISIBLE);
			} else {
				iv_genderNext.setVisibility(View.VISIBLE);
				rl_gender.setEnabled(true);
				userGender_tv.setTextColor(getResources().getColor(R.color.data_text));
			}  
			// The displayed placeholder 未填写 ("not filled in") is what marks a missing value: the
			// row is enabled, its arrow shown and the hint color used. The click handlers compare
			// the same text, so the label must still hold it whenever the data is missing.
			if(username_tv.getText().toString().equals("未填写")){
				rl_username.setEnabled(true);
				iv_userNameNext.setVisibility(View.VISIBLE);
				username_tv.setTextColor(getResources().getColor(R.color.data_text));
			  }
			 if(userId_tv.getText().toString().equals("未填写")){
				rl_userId.setEnabled(true);
				iv_userIdNext.setVisibility(View.VISIBLE);
				userId_tv.setTextColor(getResources().getColor(R.color.data_text));
			}
			
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			// Shows the retry layout; any exception from the view update is swallowed.
			try {
				mLoadView.showFailLayout();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 获取用户信息
	 */
	private void requestGetUserInfo() {
		// Content stays hidden until the success callback shows it again.
		ll_user_info_content.setVisibility(View.GONE);
		mLoadView.showLoadingLayout();
		hfqHttp.post("http://www.service.example/c/user/api/reqdetailinfo/", userInfoCallBack);
	}

	/**
	 * 点击选择性别
	 * 
	 * @param view
	 */
	public void click$ChooseGender(View view) {
		// Acts only while the label reads 未选择 ("not selected"); once a choice changes the label,
		// further taps do nothing.
		if (userGender_tv.getText().toString().equals("未选择")) {
			AlertDialog.Builder  alert=new AlertDialog.Builder(instance);
			alert.setItems(R.array.choose_gender, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 sends sex 1 and every other item sends sex 2, the same codes the
					// gender field uses. The label changes at once, and the update is posted
					// without a callback, so its outcome is not checked; the next profile load
					// shows the server's value.
					if (which==0) {
						userGender_tv.setText("男"); 
						HfqParams hxhparams = new HfqParams();
						hxhparams.addParameter("sex", "1");
						hfqHttp.post("http://www.service.example/c/user/api/upadedetailinfo/", hxhparams, null);
					}else{
						userGender_tv.setText("女");
						HfqParams hxhparams = new HfqParams();
						hxhparams.addParameter("sex", "2");
						hfqHttp.post("http://www.service.example/c/user/api/upadedetailinfo/", hxhparams, null);
					}
					iv_genderNext.setVisibility(View.INVISIBLE);
				}
			});
			alert.show();
		}
	
	}

	/**
	 * 点击重新绑定手机
	 * 
	 * @param view
	 */
	public void click$BindPhone(View view) {
		showNoticeDialog();
	}

	/**
	 * 显示更换手机号提示框
	 */
	private void showNoticeDialog() {

		// The event is recorded before the dialog opens, so it counts even when the user cancels.
		EventUtils.changePhone(UserInfoActivity.this,0);
		mDialog = new DialogUtils.Builder(this)
				.setCancle(true)
				.setTitle(getResources().getString(R.string.warm_notice))
				.setContent(getResources().getString(R.string.change_phone_notice))
				.setTakeLater(R.string.positive_button2, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismissDialog(mDialog);
						Intent changPhone = new Intent(instance,
								BindNewPhoneOrModifyPwdActivity.class);
						// Uses the current phone, which may be the locally stored fallback, and
						// marks the caller as "userInfo".
						changPhone.putExtra("Phone", phone);
						changPhone.putExtra("from", "userInfo");
						startActivity(changPhone);

					}
				}).builed();

		mDialog.show();
	}

	/**
	 * 点击开发者账号
	 * 
	 * @param view
	 */
	public void click$DeveAcount(View view) {
		Intent intent = new Intent(this, DevelopAcountActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击编辑身份证
	 * 
	 * @param view
	 */
	public void click$UserIdEdit(View view) {
		// Opens the editor only while the ID is missing, so can_edit_id_no is always "1" here;
		// can_edit_name is "-1" when the name is also missing and "0" otherwise.
		if (userId_tv.getText().toString().equals("未填写")) {
			Intent intentEdit = new Intent(instance, UserIdEditActivitty.class);
			intentEdit.putExtra("user_id_no", "" + user_id_no);
			
			if (userId_tv.getText().toString().trim().equals("未填写")) {
				intentEdit.putExtra("can_edit_id_no", "1");
			} else {
				intentEdit.putExtra("can_edit_id_no", "0");
			}

			if (username_tv.getText().toString().trim().equals("未填写")) {
				intentEdit.putExtra("can_edit_name", "-1");
			} else {
				intentEdit.putExtra("can_edit_name", "0");
			}
			startActivityForResult(intentEdit, USER_ID_CODE);
		}
	}
	
	/**
	 * 点击填写姓名
	 */
     public void click$FillName(View v){
    	 // Mirror of click$UserIdEdit for the name: the field being edited gets "1", the other
    	 // field gets "-1" if it is missing, and "0" if it is filled.
    	 if (username_tv.getText().toString().equals("未填写")) {
 			Intent intentEdit = new Intent(instance, UserIdEditActivitty.class);
 			intentEdit.putExtra("name", "" + name);
 			if (userId_tv.getText().toString().trim().equals("未填写")) {
 				intentEdit.putExtra("can_edit_id_no", "-1");
 			} else {
 				intentEdit.putExtra("can_edit_id_no", "0");
 			}

 			if (username_tv.getText().toString().trim().equals("未填写")) {
 				intentEdit.putExtra("can_edit_name", "1");
 			} else {
 				intentEdit.putExtra("can_edit_name", "0");
 			}
 			startActivityForResult(intentEdit, USER_ID_CODE);
 		}
     }

	@Override
	public void onCreate(Bundle arg0, PersistableBundle arg1) {
		super.onCreate(arg0, arg1);
	}

	/**
	 * 点击退出登录
	 * 
	 * @param view
	 */
	public void click$Logout(View view) {
		// The event is recorded as soon as the button is tapped, before the user confirms.
		EventUtils.mySettingLoginOut(UserInfoActivity.this);
		mDialog = new DialogUtils.Builder(this)
				.setContent(R.string.logout_remind)
				.setPositiveButton(R.string.positive_button,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismissDialog(mDialog);
								// The logout request is posted without a callback, and the local
								// cleanup runs straight after it, whatever the server answers.
								hfqHttp.post(
										"http://www.service.example/c/logout/",
										null);
								deleteBondAndBreachRecord();
								UserManager.clearUser();
								PrefrenceUtils.clearValue("complain", "");
								ARouter.getInstance()
										.build("/home/act/home")
										.withInt("fragment", 2).navigation();
								// Unregistering the receiver through Utils comes last, after
								// navigation to the home screen has been started.
								Utils.unregisterReceiver();
							}
						})
				.setNegativeButton(R.string.negative_button,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismissDialog(mDialog);
							}
						}).builed();
		mDialog.show();
	}

	/**
	 * 删除本地租约和违约金额变动记录
	 */
	private void deleteBondAndBreachRecord() {
		// In-memory records are cleared synchronously; the bond.txt deletion runs on a background
		// thread to keep file I/O off the UI thread, so it may finish after navigation, and its
		// errors are ignored.
		HfqApplication.application.clearBondAndBreach();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (FileUtils.isExternalStorageWritable()) {
					try {
						File dir = new File(getExternalFilesDir(null)
								.getAbsolutePath());
						File file = new File(dir, "bond.txt");
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					} catch (Exception e) {
					}
				}

			}
		}).start();
	}

	/**
	 * 点击修改密码
	 * @param view
	 */
	public void click$AlertPwd(View view) {
		Intent intent = new Intent(instance, ModifyLoginPwdActivity.class);
		intent.putExtra("Phone", phone);
		startActivity(intent);
	}
	
	/**
	 * 点击账户注销
	 * @param view
	 */
	public void click$Logoff(View view) {

		// Non-cancelable confirmation. Without a network connection, confirming just closes the
		// dialog; unlike logout, local cleanup waits for logoutCallback to report success.
		mDialog = new DialogUtils.Builder(this)
				.setContent(getResources().getString(R.string.logout_toast))
				.setCancle(false)
				.setPositiveButton(R.string.logout_button, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismissDialog(mDialog);
						if (SystemUtils.isNetworkConnected(UserInfoActivity.this)) {
							java.lang.String user_id = UserManager.getUserId();

							HfqParams hxhparams = new HfqParams();
							hxhparams.addParameter("user_id", user_id);
							hxhparams.addParameter("phone", phone);
							hfqHttp.post(
									"http://www.service.example/c/user/api/invaliduser/",
									hxhparams, logoutCallback);
						}
					}

				})
				.setNegativeButton(R.string.negative_button,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismissDialog(mDialog);
							}
						}).builed();
		mDialog.show();

	}
	/**
	 * On success, runs the logout cleanup plus clearCache; when the server reports a failure, its
	 * message is shown in a dialog. Transport failures are left to the base class.
	 */
	private RequestCallBack logoutCallback = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject responseObj) {
			super.onCallSuccess(responseObj);
			deleteBondAndBreachRecord();
			UserManager.clearUser();
			clearCache();
			PrefrenceUtils.clearValue("complain", "");
			ARouter.getInstance().build("/home/act/home")
					.withInt("fragment", 2).navigation();
		}

		@Override
		public void onCallFailure(java.lang.String errorCode, java.lang.String message) {
			super.onCallFailure(errorCode, message);

			mDialog = new DialogUtils.Builder(UserInfoActivity.this)
					.setCancle(false)
					.setContent(message)
					.setTakeLater(R.string.positive_button,
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mDialog.dismissDialog(mDialog);
								}
							}).builed();
			mDialog.show();
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * Resets five preference flags to false; it is called only after a successful account
	 * cancellation.
	 */
	private void clearCache() {
		PrefrenceUtils.put("pass_the_audit", false);
		PrefrenceUtils.put("not_pass_the_audit", false);
		PrefrenceUtils.put("repayment_failed_key", false);
		PrefrenceUtils.put("has_been_payment", false);
		PrefrenceUtils.put("has_repeal_key", false);
	}

	/**
	 * Builds one non-cancelable dialog on first use and reuses it, updating only the message.
	 */
	public void showProgress(java.lang.String msg) {
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialog(
					instance);
			mProgressBar.setCancelable(false);
		}
		mProgressBar.setMessage(msg);
		mProgressBar.show();
	}

	public void hideProgress() {
		// Does nothing when showProgress was never called.
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
	}

}
