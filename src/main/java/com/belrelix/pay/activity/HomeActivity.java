/*
 * Hosts three tabs in one container and swaps between a contract fragment, an activity fragment
 * and a personal-info fragment. The starting tab comes from the launching intent's "fragment"
 * extra. Later switches come from the three radio buttons. Both paths go through changeFragment.
 * Each fragment is created on first use and kept in a field, so switching back reuses the same
 * instance. A voucher amount from the intent is held for the personal-info tab to read through
 * getVoucher.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belrelix.pay.R;
import com.belrelix.pay.fragment.ActiveFragment;
import com.belrelix.pay.fragment.ContractFragment;
import com.belrelix.pay.fragment.MyInforFragment;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {
    private RadioButton rb_contract;
    private RadioButton rb_active;
    private RadioButton rb_myInfor;
    private ContractFragment contractFragment;
    private ActiveFragment activeFragment;
    private MyInforFragment myInforFragment;

    /**
     * Stays 0 unless the activity is opened on the personal-info tab with a "voucher" extra.
     */
    private int voucher = 0;
    /**
     * Values of the "fragment" intent extra. A missing extra defaults to 0, so the contract tab is
     * shown.
     */
    public final static int CONTRACTFRAGMENT = 0;
    public final static int ACTIVEFRAGMENT = 1;
    public final static int MYINFORFRAGMENT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rb_contract = (RadioButton) findViewById(R.id.rb_contract);
        rb_active = (RadioButton) findViewById(R.id.rb_active);
        rb_myInfor = (RadioButton) findViewById(R.id.rb_myInfor);
        rb_contract.setOnCheckedChangeListener(this);
        rb_active.setOnCheckedChangeListener(this);
        rb_myInfor.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        int currFragment = intent.getIntExtra("fragment",0);
        // A value outside 0 to 2 matches no case, so no fragment is placed at start.
        switch (currFragment){
            case CONTRACTFRAGMENT:
                if (contractFragment == null) {
                    contractFragment = new ContractFragment();
                }
                changeFragment(contractFragment);
                break;
            case ACTIVEFRAGMENT:
                if (activeFragment == null) {
                    activeFragment = new ActiveFragment();
                }
                changeFragment(activeFragment);
                break;
            case MYINFORFRAGMENT:
                // Read only on this path, so opening on another tab leaves the voucher at 0.
                voucher = intent.getIntExtra("voucher",0);
                if (myInforFragment == null) {
                    myInforFragment = new MyInforFragment();
                }
                changeFragment(myInforFragment);
                break;
        }
    }

    //切换fragment
    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container holds and adds this one, so only one
        // tab's fragment is attached at a time.
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 返回可以领取的代金券金额
     */
    public int getVoucher() {
        return voucher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the analytics pause call in onPause so the time spent on this screen is
        // recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button losing its check also fires this callback. Returning here means only the newly
        // checked button triggers a fragment change.
        if (!isChecked) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.rb_contract:
                if (contractFragment == null) {
                    contractFragment = new ContractFragment();
               }
               changeFragment(contractFragment);
               break;
            case R.id.rb_active:
                if (activeFragment == null) {
                    activeFragment = new ActiveFragment();
               }
               changeFragment(activeFragment);
                break;
            case R.id.rb_myInfor:
                if (myInforFragment == null) {
                    myInforFragment = new MyInforFragment();
                }
                changeFragment(myInforFragment);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {}
}
