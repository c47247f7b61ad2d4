/*
 * Base for fragment-based screens. On creation it records itself in instance, configures Umeng
 * analytics and registers a local receiver, so an "action_exit_app" broadcast finishes it.
 * onResume and onPause report to Umeng, and onDestroy unregisters the receiver before the parent
 * teardown runs. Subclasses get a ready HfqHttp client through hfqHttp.
 */
package com.belrelix.commonlibrary.commonbase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

	protected Activity instance;
	protected HfqHttp hfqHttp = new HfqHttp();
	private ExitBroadcastReceiver mExitBroadcastReceiver = new ExitBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance must be set before initUmtj runs, because initUmtj passes it to
		// setScenarioType.
		instance = this;
		initUmtj();
		IntentFilter exitIntentFilter = new IntentFilter();
		exitIntentFilter.addAction("action_exit_app");
		SystemUtils.getLocalBroadcastManager(this).registerReceiver(mExitBroadcastReceiver, exitIntentFilter);
	}

	private void initUmtj() {
		MobclickAgent.setDebugMode(false);
		// Automatic activity duration tracking is turned off, so only the onResume and onPause
		// calls below report to Umeng.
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

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate, so a later exit broadcast cannot reach a
		// destroyed screen.
		SystemUtils.getLocalBroadcastManager(this).unregisterReceiver(mExitBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 系统退出接受器
	 */
	private class ExitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_exit_app".equals(action)) {
				finish();
			}
		}

	}
}
