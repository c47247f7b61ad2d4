/*
 * Hosts the main screen's tab bar, swapping one of five fragments into a single container as the
 * radio buttons change. onCreate drops any fragments the manager already holds and reads two
 * preference flags that decide which optional tabs show and which tab is the default. It then
 * picks the starting tab from the intent's "fragment" extra. changeFragment(int) hides every
 * fragment already created, adds the chosen one lazily under its tagArr tag or shows it, and
 * records the index in currFragment. onNewIntent removes the tagged fragments and rebuilds the
 * current tab, and a local broadcast can switch to the business tab.
 */
package com.belrelix.pay.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.BaseFragmentActivity;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.fragment.BusinessFragment;
import com.belrelix.pay.home.fragment.ActiveFragment;
import com.belrelix.pay.home.fragment.MyInforFragment;
import com.belrelix.pay.instalments.fragment.ContractFragment;
import com.belrelix.pay.utils.hfqupdate.HFQUpdateAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/act/home")
public class HomeActivity extends BaseFragmentActivity implements RadioButton.OnCheckedChangeListener {

  /**
   * 当前显示的Fragment界面
   */
  private int currFragment = 0;

  private FragmentManager fragmentManager;

  private ActiveFragment activeFragment;

  private ContractFragment contractFragment;

  private MyInforFragment myInforFragment;

  private Fragment searchHouseFragment;

  private BusinessFragment busInessFragment;

  private RadioButton rb_search;

  private RadioButton rb_contract;

  private RadioButton rb_business;

  private RadioButton rb_active;

  private RadioButton rb_myInfor;

  private int isShowHouse;

  private int isShowPdl;

  /**
   * Read from the "voucher" extra only when the activity starts on tab 2 and exposed through
   * getVoucher. Otherwise it stays 0.
   */
  private int voucher = 0;

  /**
   * Fragment tags by tab index (0 contract, 1 active, 2 my info, 3 search, 4 business).
   * changeFragment adds fragments under them and onNewIntent finds and removes by them, so an
   * entry's position must match the index passed to changeFragment.
   */
  private List<String> tagArr = new ArrayList<>();

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home);
    /*处理被系统回收引起的Fragment重叠*/
    if (null == fragmentManager) {
      fragmentManager = getSupportFragmentManager();
    }
    // Fragments the manager already holds, such as ones restored by the system, are removed so
    // they do not overlap the new ones. The references below are reset to null so every tab is
    // recreated on demand.
    final FragmentTransaction transaction =
        fragmentManager.beginTransaction();
    try {
      List<Fragment> fl = fragmentManager.getFragments();
      if (fl != null) {
        for (Fragment fragment : fl) {
          transaction.remove(fragment);
        }
        transaction.commit();
      }
    } catch (Exception e) {
    }

    tagArr.add("ONE");
    tagArr.add("TWO");
    tagArr.add("THREE");
    tagArr.add("FOURE");
    tagArr.add("FIVE");
    contractFragment = null;
    activeFragment = null;
    myInforFragment = null;
    searchHouseFragment = null;
    busInessFragment = null;

    HFQUpdateAgent agent = new HFQUpdateAgent(this);
    agent.forceUpdate();

    // Each flag counts as on only when it equals 1. An absent preference reads as 0, which hides
    // the optional tab.
    isShowHouse = PrefrenceUtils.getInt("showHouse", 0);
    isShowPdl = PrefrenceUtils.getInt("showPdl", 0);

    rb_search = (RadioButton) findViewById(R.id.rb_search);
    rb_contract = (RadioButton) findViewById(R.id.rb_contract);
    rb_business = (RadioButton) findViewById(R.id.rb_business);
    rb_active = (RadioButton) findViewById(R.id.rb_active);
    rb_myInfor = (RadioButton) findViewById(R.id.rb_myInfor);

    tagArr.clear();
    tagArr.add("ONE");
    tagArr.add("TWO");
    tagArr.add("THREE");
    tagArr.add("FOURE");
    tagArr.add("FIVE");
    Intent intent = getIntent();
    // Worked case: showHouse 1 and showPdl 0 takes the last branch's first arm, so search shows,
    // business hides, "FIVE" is dropped and the default tab is 3. showHouse 0 and showPdl 1 shows
    // business, hides search, blanks tag 3 and defaults to tab 0.
    if (1 == isShowHouse && 1 == isShowPdl) {
      rb_search.setVisibility(View.VISIBLE);
      rb_business.setVisibility(View.VISIBLE);
      currFragment = intent.getIntExtra("fragment", 3);
    } else if (1 != isShowHouse && 1 != isShowPdl) {
      try {
        rb_search.setVisibility(View.GONE);
        rb_business.setVisibility(View.GONE);
        // Index 4 is removed before index 3, so the second removal still targets the entry that
        // was at position 3.
        tagArr.remove(4);
        tagArr.remove(3);
        /*默认显示合同*/
        currFragment = intent.getIntExtra("fragment", 0);
        rb_contract.setChecked(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      if (1 == isShowHouse) {
        rb_search.setVisibility(View.VISIBLE);
        currFragment = intent.getIntExtra("fragment", 3);
        if (1 != isShowPdl) {
          rb_business.setVisibility(View.GONE);
          tagArr.remove(4);
          rb_contract.setChecked(false);
        }
      } else {
        if (1 == isShowPdl) {
          rb_business.setVisibility(View.VISIBLE);
        }
        rb_search.setVisibility(View.GONE);
        currFragment = intent.getIntExtra("fragment", 0);
        tagArr.set(3, "");
        rb_contract.setChecked(true);
      }

    }

    // Example: an intent carrying fragment 2 and voucher 5 stores 5, checks the my-info button and
    // shows tab 2. Values outside 0 to 4 select nothing here.
    switch (currFragment) {
      case 0:
        changeFragment(0);
        break;
      case 1:
        rb_active.setChecked(true);
        changeFragment(1);
        break;
      case 2:
        voucher = intent.getIntExtra("voucher", 0);
        rb_myInfor.setChecked(true);
        changeFragment(2);
        break;
      case 3:
        rb_search.setChecked(true);
        changeFragment(3);
        break;
      case 4:
        rb_business.setChecked(true);
        changeFragment(4);
        break;
      default:
        break;
    }

    // Listeners are attached only after the initial selection, so the setChecked calls above
    // neither send the tab broadcasts nor call changeFragment a second time.
    rb_contract.setOnCheckedChangeListener(this);
    rb_business.setOnCheckedChangeListener(this);
    rb_active.setOnCheckedChangeListener(this);
    rb_myInfor.setOnCheckedChangeListener(this);
    rb_search.setOnCheckedChangeListener(this);
  }

  /**
   * Shows an existing fragment in a transaction that already has the hide operations queued.
   * commitAllowingStateLoss lets the switch go through even after state has been saved.
   */
  private void changeFragment(Fragment fragment, FragmentTransaction transaction) {
    transaction.show(fragment);
    transaction.commitAllowingStateLoss();
  }

  public int getVoucher() {
    return voucher;
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("HomeActivity");
    // Listens for the local jump action so another screen can switch this one to the business tab.
    // The receiver is unregistered in onDestroy.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_jump_borrow_fragment");
    SystemUtils.getLocalBroadcastManager(this).registerReceiver(mainBroadcastReceiver,
        intentFilter);
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPageEnd("HomeActivity");
    super.onPause();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the newly checked button is handled. Before switching, contract sends
    // "action_pay_success", business sends "action_business_refresh" and my info sends
    // "updateMessage" as local broadcasts, while active calls EventUtils.activityList.
    if (isChecked) {
      switch (buttonView.getId()) {
        case R.id.rb_contract:
          SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success"));
          changeFragment(0);
          break;
        case R.id.rb_search:
          changeFragment(3);
          break;
        case R.id.rb_business:
          SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_business_refresh"));
          changeFragment(4);
          break;
        case R.id.rb_active:
          EventUtils.activityList(this);
          changeFragment(1);
          break;
        case R.id.rb_myInfor:
          SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("updateMessage"));
          changeFragment(2);
          break;
        default:
          break;
      }
    }
  }


  /**
   * 移除已添加的Fragment后重新显示当前界面
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Removes every fragment found under a tagArr tag, nulls all references, then rebuilds the tab
    // in currFragment. The new intent's extras are not read, so the tab shown before stays
    // selected.
    if (null == fragmentManager) {
      fragmentManager = getSupportFragmentManager();
    }
    final FragmentTransaction transaction =
        fragmentManager.beginTransaction();
    try {
      for (int i = 0; i < tagArr.size(); i++) {
        if (null != fragmentManager.findFragmentByTag(tagArr.get(i))) {
          transaction.remove(fragmentManager.findFragmentByTag(tagArr.get(i)));
        }
      }
      transaction.commit();
    } catch (Exception e) {
    }
    contractFragment = null;
    activeFragment = null;
    myInforFragment = null;
    searchHouseFragment = null;
    busInessFragment = null;
    changeFragment(currFragment);
  }

  /**
   * 根据传入的值确定切换哪个Fragment界面
   */
  private void changeFragment(int index) {
    if (null == fragmentManager) {
      fragmentManager = getSupportFragmentManager();
    }
    final FragmentTransaction transaction =
        fragmentManager.beginTransaction();
    // Every previously created fragment is queued for hiding first, so whichever case runs below
    // leaves only its own fragment visible.
    hideFragment(transaction);
    switch (index) {
      case 0:
        currFragment = 0;
        // The first visit creates the fragment and adds it under tagArr entry 0, and later visits
        // reuse the reference and only show it. Each index below follows the same pattern.
        if (contractFragment == null) {
          contractFragment = new ContractFragment();
          transaction.add(R.id.fl_container, contractFragment, tagArr.get(0));
          transaction.commitAllowingStateLoss();
        } else {
          changeFragment(contractFragment, transaction);
        }
        break;

      case 1:
        currFragment = 1;
        if (activeFragment == null) {
          activeFragment = new ActiveFragment();
          transaction.add(R.id.fl_container, activeFragment, tagArr.get(1));
          transaction.commitAllowingStateLoss();
        } else {
          changeFragment(activeFragment, transaction);
        }
        break;
      case 2:
        currFragment = 2;
        if (myInforFragment == null) {
          myInforFragment = new MyInforFragment();
          transaction.add(R.id.fl_container, myInforFragment, tagArr.get(2));
          transaction.commitAllowingStateLoss();
        } else {
          changeFragment(myInforFragment, transaction);
        }
        break;
      case 3:
        currFragment = 3;
        if (searchHouseFragment == null) {
          // The search fragment comes from a router path rather than being constructed here, so it
          // is only known to be a Fragment.
          searchHouseFragment = (Fragment) ARouter.getInstance().build("/fragment/search/house").navigation();
          transaction.add(R.id.fl_container, searchHouseFragment, tagArr.get(3));
          transaction.commitAllowingStateLoss();
        } else {
          changeFragment(searchHouseFragment, transaction);
        }
        break;
      case 4:
        currFragment = 4;
        if (busInessFragment == null) {
          busInessFragment = new BusinessFragment();
          transaction.add(R.id.fl_container, busInessFragment, tagArr.get(4));
          transaction.commitAllowingStateLoss();
        } else {
          changeFragment(busInessFragment, transaction);
        }
        break;
      // An index outside 0 to 4 leaves the transaction uncommitted, so the hide operations queued
      // above never apply.
      default:
        break;
    }

  }

  private void hideFragment(FragmentTransaction transaction) {
    if (contractFragment != null) {
      transaction.hide(contractFragment);
    }
    if (activeFragment != null) {
      transaction.hide(activeFragment);
    }
    if (myInforFragment != null) {
      transaction.hide(myInforFragment);
    }
    if (searchHouseFragment != null) {
      transaction.hide(searchHouseFragment);
    }
    if (busInessFragment != null) {
      transaction.hide(busInessFragment);
    }
  }

  /**
   * Empty body: this persistable overload stores nothing and does not call super.
   */
  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (busInessFragment != null) {
      // Called only if the business tab was ever created in this instance.
      busInessFragment.cancleTask();
    }
    SystemUtils.getLocalBroadcastManager(this).unregisterReceiver(mainBroadcastReceiver);
  }

  /**
   * Only the jump action is acted on. jumBusinessFragment checks the business button, which runs
   * onCheckedChanged, so it sends the business refresh broadcast and shows tab 4.
   */
  private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("action_jump_borrow_fragment".equals(action)) {
        jumBusinessFragment();
      }
    }
  };

  private void jumBusinessFragment() {
    rb_business.setChecked(true);
  }
}
