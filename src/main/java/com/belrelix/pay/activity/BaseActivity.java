/*
 * Base for the plain Activity screens of the pay module. onCreate records instance, registers a
 * local receiver that finishes the screen on an "action_exit_app" broadcast, sets up Umeng
 * analytics and starts ShareSDK. onDestroy stops ShareSDK and unregisters the receiver. Every
 * subclass still alive therefore closes when the exit action is broadcast locally.
 */
package com.belrelix.pay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	protected Activity instance;
	protected HfqHttp hfqHttp = new HfqHttp();
	private ExitBroadcastReceiver mExitBroadcastReceiver = new ExitBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		IntentFilter exitIntentFilter = new IntentFilter();
		exitIntentFilter.addAction("action_exit_app");
		SystemUtils.getLocalBroadcastManager(this).registerReceiver(mExitBroadcastReceiver, exitIntentFilter);
		// Called after instance is assigned, since setScenarioType reads it.
		initUmtj();

		///初始化ShareSDK
		ShareSDK.initSDK(this);
	}

	private void initUmtj() {
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(instance, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * It is public and takes a single View argument, the form a layout click handler needs. It
	 * only closes the screen.
	 */
	public void click$Back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		///关闭ShareSDK功能
		ShareSDK.stopSDK(this);
		SystemUtils.getLocalBroadcastManager(this).unregisterReceiver(mExitBroadcastReceiver);
	}

	/**
	 * 系统退出接受器
	 */
	private class ExitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action, so this check is a second guard, and any other
			// action is ignored.
			if ("action_exit_app".equals(action)) {
				finish();
			}
		}
	}

}
