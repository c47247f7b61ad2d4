/*
 * Base class for activities. On create it keeps a reference to itself, builds the custom progress
 * dialog and registers a local receiver that finishes the activity on the exit action; onDestroy
 * unregisters it. Resume and pause are forwarded to MobclickAgent. It also gives subclasses two
 * progress dialogs, shared HTTP clients, static helpers to start another activity and a
 * translucent status bar toggle.
 */
package com.belrelix.commonlibrary.commonbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqSearchHouseHttp;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类.
 */
public class BaseActivity extends Activity {

  /**
   * Each activity registers its own receiver, so every open BaseActivity finishes when
   * "action_exit_app" is broadcast locally.
   */
  private ExitBroadcastReceiver mExitBroadcastReceiver = new ExitBroadcastReceiver();
  protected Activity instance;
  protected HfqHttp hfqHttp = new HfqHttp();
  protected HfqSearchHouseHttp hfqSearchHouseHttp = new HfqSearchHouseHttp();
  private XProgressDialog xProgressDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    xProgressDialog = new XProgressDialog(instance);
    IntentFilter exitIntentFilter = new IntentFilter();
    // This string must match the one checked in ExitBroadcastReceiver.onReceive, or the receiver
    // never finishes the activity.
    exitIntentFilter.addAction("action_exit_app");
    //注册监听退出app的广播
    SystemUtils.getLocalBroadcastManager(this)
        .registerReceiver(mExitBroadcastReceiver, exitIntentFilter);
    initUmtj();
  }

  /**
   * 上友盟
   */
  private void initUmtj() {
    MobclickAgent.setDebugMode(false);
    // Automatic activity duration tracking is turned off; the onResume and onPause calls below
    // still report to the agent.
    MobclickAgent.openActivityDurationTrack(false);
    MobclickAgent.setScenarioType(instance, MobclickAgent.EScenarioType.E_UM_NORMAL);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Its public (View) signature lets a layout bind it as an onClick handler; it just finishes the
   * activity.
   */
  public void click$Back(View v) {
    finish();
  }

  @Override protected void onDestroy() {
    //解注册监听退出app的广播
    SystemUtils.getLocalBroadcastManager(this).unregisterReceiver(mExitBroadcastReceiver);
    super.onDestroy();
  }

  public static void baseIntentTo(Context activity, Class toC) {
    Intent i = new Intent(activity, toC);
    activity.startActivity(i);
  }

  public static void baseIntentTo(Context activity, Class toC, Bundle b) {
    Intent i = new Intent(activity, toC);
    i.putExtras(b);
    activity.startActivity(i);
  }

  private ProgressDialog dialog;

  /**
   * 开始进度对话框．
   */
  public void startProgress(String szMsg) {
    // The message and cancelable flag are applied only when the dialog is first built, so
    // reshowing an existing hidden dialog keeps its old message.
    if (dialog == null || !dialog.isShowing()) {
      if (dialog == null) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(szMsg);
        dialog.setCancelable(false);
      }
      dialog.show();
    }
  }

  /**
   * 开始进度对话框．
   */
  public void startProgress(String szMsg, boolean cancelable) {
    if (dialog == null || !dialog.isShowing()) {
      if (dialog == null) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(szMsg);
        dialog.setCancelable(cancelable);
      }
      dialog.show();
    }
  }

  /**
   * 停止进度对话框．
   */
  public void stopProgress() {
    if (dialog != null) {
      dialog.dismiss();
      // Clearing the field makes the next startProgress build a fresh dialog with the new message
      // and flag.
      dialog = null;
    }
  }

  /**设置透明状态栏*/
  @TargetApi(Build.VERSION_CODES.KITKAT) public void setTranslucentStatus(boolean on) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window win = getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      if (on) {
        // OR sets the status bar flag, and AND with its complement clears it, leaving the other
        // window flags unchanged.
        winParams.flags |= bits;
      } else {
        winParams.flags &= ~bits;
      }
      win.setAttributes(winParams);
    }
  }

  public void showXProgressBar() {
    if (xProgressDialog == null) {
      xProgressDialog = new XProgressDialog(instance);
    }
    xProgressDialog.show();
  }

  public void hiddenXProgressBar() {
    if (xProgressDialog != null) {
      xProgressDialog.dismiss();
      xProgressDialog.cancel();
    }
  }

  /**
   * 接收退出app的广播
   */
  private class ExitBroadcastReceiver extends BroadcastReceiver {

    /**
     * Comparing from the literal means a null action just fails the match.
     */
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("action_exit_app".equals(action)) {
        BaseActivity.this.finish();
      }
    }
  }
}
