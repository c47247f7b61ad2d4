/*
 * Shows a four-page swipeable introduction with page-indicator dots and a continue button that
 * appears on the last page. Continuing stores a preference flag, opens HomeActivity and finishes
 * this screen. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * also finishes the screen when an application-success or login-success action arrives.
 */
package com.belrelix.pay.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.IntroducePageAdapter;
import com.belrelix.pay.utils.hfqupdate.HFQUpdateAgent;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页界面
 *
 */
public class IntroduceActivity extends BaseActivity {

  private ViewPager viewpager;

  private Button btn_continue;

  private List<View> views;

  private IntroducePageAdapter adapter;

  private TextView tv_first, tv_second, tv_third, tv_forth;//引导页小白点

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_introduce);
    // The update agent's forceUpdate runs as soon as the screen is created, before the pages are
    // built.
    HFQUpdateAgent agent=new HFQUpdateAgent(this);
    agent.forceUpdate();
    initView();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_applied_success");
    intentFilter.addAction("action_login_success");
    SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
  }

  /**
   * 控件赋值
   */
  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(this);
    btn_continue = (Button) findViewById(R.id.btn_continue);
    tv_first = (TextView) findViewById(R.id.tv_first);
    tv_second = (TextView) findViewById(R.id.tv_second);
    tv_third = (TextView) findViewById(R.id.tv_third);
    tv_forth = (TextView) findViewById(R.id.tv_forth);
    // The order pages are added here is the order the ViewPager shows, so position 3 in
    // onPageSelected is the fourth layout.
    views = new ArrayList<View>();
    views.add(inflater.inflate(R.layout.introduce_one, null));
    views.add(inflater.inflate(R.layout.introduce_two, null));
    views.add(inflater.inflate(R.layout.introduce_three, null));
    views.add(inflater.inflate(R.layout.introduce_four, null));
    adapter = new IntroducePageAdapter(this, views);
    viewpager = (ViewPager) findViewById(R.id.viewpager);
    viewpager.setAdapter(adapter);
    viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Exactly one dot is enabled, the one matching the selected position. Reaching position 3
        // reveals btn_continue, and leaving it sets the button to INVISIBLE, so the layout keeps
        // its space.
        tv_first.setEnabled(position == 0 ? true : false);
        tv_second.setEnabled(position == 1 ? true : false);
        tv_third.setEnabled(position == 2 ? true : false);
        tv_forth.setEnabled(position == 3 ? true : false);
        btn_continue.setVisibility(position == 3 ? View.VISIBLE : View.INVISIBLE);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

  }

  public void click$jumpLogin(View view) {
    // 不再进引导页
    PrefrenceUtils.put("checked", true);
    // HomeActivity is started and this screen finished, so back navigation does not return to the
    // introduction.
    Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("IntroduceActivity");
    // configPermission runs on every resume, not only the first.
    Utils.configPermission();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPageEnd("IntroduceActivity");
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    super.onDestroy();
  }

  /**
   * Any registered action closes the screen, because the intent's action is not inspected.
   */
  private BroadcastReceiver broadcastReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          finish();
        }
      };
}
