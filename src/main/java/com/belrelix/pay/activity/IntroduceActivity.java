/*
 * Shows a four-page swipeable introduction with buttons that lead to the apply and login screens.
 * A local broadcast receiver is registered in onCreate and removed in onDestroy. It closes this
 * screen once an apply or login succeeds elsewhere, so finishing those flows does not land back on
 * the introduction.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.IntroducePageAdapter;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {
    private List<View> views;
    private IntroducePageAdapter adapter;
    private ViewPager viewpager;

    /**
     * Finishes on either registered action. LoginActivity sends "action_login_success" after a
     * successful login.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        UmengUtil.forceUpdate(this.instance);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_applied_success");
        intentFilter.addAction("action_login_success");
        // Must stay paired with the unregister call in onDestroy; otherwise the receiver keeps a
        // reference to a destroyed activity.
        SystemUtils.getLocalBroadcastManager(IntroduceActivity.this.instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        // Page order in the list is the swipe order. Inflating with a null parent lets the pager
        // attach each view itself.
        views.add(inflater.inflate(R.layout.introduce_one, null));
        views.add(inflater.inflate(R.layout.introduce_two, null));
        views.add(inflater.inflate(R.layout.introduce_three, null));
        views.add(inflater.inflate(R.layout.introduce_four, null));

        adapter = new IntroducePageAdapter(this, views);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(adapter);

    }


    public void click$jump$Apply(View view) {
        MobclickAgent.onEvent(instance, "apply_btn");
        Intent intent = new Intent(this, ApplyActivity.class);
        startActivity(intent);
    }

    public void click$jumpLogin(View view) {
        MobclickAgent.onEvent(instance, "login_btn");
        Intent intent = new Intent(this, LoginPhoneActivity.class);
        // Any non-null "login" extra makes LoginActivity's back action simply finish, which
        // returns here instead of starting a new introduction screen.
        intent.putExtra("login", "1");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(IntroduceActivity.this.instance).unregisterReceiver(broadcastReceiver);
    }
}
