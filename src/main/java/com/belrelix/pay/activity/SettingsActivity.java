/*
 * Settings screen that shows the app version and offers the same user info, feedback and about
 * buttons as the personal centre. Its logout sends the logout request with no callback. It then
 * clears local state at once, without waiting for any reply, and closes the screen.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.HfqApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.utils.FileUtils;
import com.belrelix.pay.utils.LogoutUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.UmengUtil;
import com.belrelix.pay.widget.XDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 
 * @类描述：设置页面
 * @项目名称：pay
 * @包名：com.belrelix.pay.activity
 */
public class SettingsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		TextView versionTv = (TextView)findViewById(R.id.version_tv);
		// Prefixes the version name with v, so a version name of 2.1 shows as v2.1.
		versionTv.setText("v" + SystemUtils.getAppVersionName(instance));
		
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
	/**
	 * 意见反馈
	 * @param view
	 */
	public void click$FeedBack(View view){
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
		final XDialog xDialog = new XDialog(instance);
		xDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xDialog.dismiss();
				//退出登录
				hfqHttp.post("http://www.rentpay.example/c/logout/", null);
				// Runs before LogoutUtils.logout and finish, so the stored bond and breach values
				// do not outlive the session.
				deleteBondAndBreachRecord();
				LogoutUtils.logout();
				finish();
			}
		}).setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xDialog.dismiss();
			}
		}).setContent(getString(R.string.logout_remind)).show();
	}
	/**
	 * 退出账号，删除保押金、违约金等记录
	 */
	private void deleteBondAndBreachRecord(){
		//删除全局保存的押金、违约金
		HfqApplication.getHfqApplication().clearBondAndBreach();
		//删除文件中保存的押金
		new Thread(new Runnable() {
			@Override
			public void run() {
				//检查手机外存是否可用
				if(FileUtils.isExternalStorageWritable()){
					// Runs on a background thread that is not awaited, so the delete may happen
					// after the activity has finished.
					File bondFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/bond.txt");
					// Only a regular file named bond.txt in the app's external Documents directory
					// is removed; a directory with that name is left alone.
					if(bondFile.exists() && bondFile.isFile()){
						bondFile.delete();
					}
				}
			}
		}).start();
	}
	
}
