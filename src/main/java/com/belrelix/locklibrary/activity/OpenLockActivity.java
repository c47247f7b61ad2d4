/*
 * Shows the user's door locks as swipeable pages and unlocks the selected one over Bluetooth.
 * onCreate initialises the lock SDK when a Bluetooth adapter exists, builds the views, then
 * fetches the lock list. A non-empty result creates one RoundView per lock and fills the title,
 * battery and pager widgets for mIndexPosition. Tapping the open button posts the lock's device id
 * to get a key, then hands that key with the lock's id, MAC and name to BleLocksManager, whose
 * callback switches the screen among normal, loading, failed and success looks. mStates remembers
 * the last outcome per page index, so swiping back restores that page's look.
 */
package com.belrelix.locklibrary.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.AppManager;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.ScrollViewPager;
import com.belrelix.locklibrary.R;
import com.belrelix.locklibrary.model.LockListModel;
import com.belrelix.locklibrary.util.JsonUtils;
import com.belrelix.locklibrary.view.CirclePageIndicator;
import com.belrelix.locklibrary.view.RoundView;
import com.zennotec.smartlock.callback.LockStateCallback;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.LockEntity;
import com.zennotec.smartlock.manager.BleLocksManager;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OpenLockActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_Failed;
    private TextView tvOpenSussed;
    private Button btn_Open;
    private ScrollViewPager mViewPager;
    private TextView tvPager;
    private LinearLayout llNormal;
    private RelativeLayout ll_rootView;
    private CirclePageIndicator mIndicator;
    /**
     * One RoundView per lock, in the same order as mData, so one index refers to the same lock in
     * both lists; MyPagerAdapter keeps this same list object.
     */
    private List<View> mViews = new ArrayList<View>();
    private List<LockListModel> mData = new ArrayList<LockListModel>();
    private RoundView mRountView;
    /**
     * Set to the number of locks after a successful load; updatePager uses it to choose between
     * the text counter and the dot indicator.
     */
    private int mPointCount;
    /**
     * Index of the page on screen; it starts at 0 and only the page-change listener changes it,
     * and every per-lock lookup reads it.
     */
    private int mIndexPosition;
    /**
     * Raw map from Integer page index to one of the three state strings below; initData seeds each
     * index with NARMAL_SATE and the Bluetooth callbacks overwrite the current index.
     */
    private HashMap mStates = new HashMap();
    private MyPagerAdapter mAdapter;
    private ImageView ivKwh;
    private TextView kwhValue;
    private TextView tvLowKwh;
    private ImageView rotateImage;
    private TextView tvRened;
    private TextView tvTitle;
    private BleLocksManager mLocksManager;
    private LinearLayout llContainer;
    private LinearLayout llEmTitleView;
    private LoadViewUtils mLoadView;
    private RelativeLayout rlLoadingLayout;
    private LinearLayout llEmptyView;
    private RelativeLayout rlTitleView;

    /**
     * The values kept in mStates; updateViewState shows success and normal alike, and any other
     * value as failed.
     */
    public final static String FAILED_STATE = "failed";
    public final static String NARMAL_SATE = "narmal";
    public final static String SUCCEES_STATE = "succees";

    /**
     * Starts this screen with no extras, because the lock list is fetched from the server.
     */
    public static void toIntent(Context mContext) {
        Intent result = new Intent(mContext, OpenLockActivity.class);
        mContext.startActivity(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_lock);
        // SDK initialisation is skipped when the device has no Bluetooth adapter; bleUnlock checks
        // the adapter again and shows the failed look in that case.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            //初始化锁SDK
            BleLocksManager.initSdk(HfqApplication.application, BleLocksManager.HostMode.RELEASE_MODE);
        }
        initView();
        // initView must run first, since the request shows the loading layout through mLoadView,
        // which initView creates.
        reqDoorLockList();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvRened = (TextView) findViewById(R.id.tv_rened);
        tvRened.setOnClickListener(this);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btn_Open = (Button) findViewById(R.id.btn_Open);
        btn_Open.setOnClickListener(this);
        ll_rootView = (RelativeLayout) findViewById(R.id.ll_rootView);
        llNormal = (LinearLayout) findViewById(R.id.ll_nomarl);
        ll_Failed = (LinearLayout) findViewById(R.id.ll_failed);
        ivKwh = (ImageView) findViewById(R.id.ivKwh);
        kwhValue = (TextView) findViewById(R.id.kwhValue);
        tvLowKwh = (TextView) findViewById(R.id.tvLowKwh);
        tvOpenSussed = (TextView) findViewById(R.id.tvOpenSussed);
        tvPager = (TextView) findViewById(R.id.tvPager);
        mViewPager = (ScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The page listener is registered on the indicator, which initData binds to the pager; its
        // onPageSelected drives the per-lock refresh.
        mIndicator.setOnPageChangeListener(new PagerChanerListener());
        rlLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // Tapping retry on the loading helper repeats the whole list request.
        mLoadView = new LoadViewUtils(OpenLockActivity.this, rlLoadingLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqDoorLockList();
            }
        });
        llEmptyView = (LinearLayout) findViewById(R.id.ll_EmptyView);
        // The empty-state screen has its own title bar, whose back button only finishes this
        // activity, unlike the main back button.
        llEmTitleView = (LinearLayout) findViewById(R.id.rl_empyttiltle);
        ((TextView) llEmTitleView.findViewById(R.id.tv_title)).setText("我的门锁");
        llEmTitleView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlTitleView = (RelativeLayout) findViewById(R.id.rl_title);
    }

    private void reqDoorLockList() {
        // The loading layout stays up until the success callback clears it or the failure callback
        // swaps in the fail layout.
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        hfqHttp.post("https://api.lockapp.example/c/doorlock/api/doorlocklist/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject responseObject) {
                super.onCallSuccess(responseObject);
                mLoadView.clearLoadingLayout();
                if (responseObject != null) {
                    // mData is replaced by the parsed list; a null or empty result leads to the
                    // empty layout.
                    mData = JsonUtils.parseLockers(responseObject);
                    if (mData != null && mData.size() > 0) {
                        // Order matters here: initData must build the pages before updatekWh,
                        // updateViewState and updatePager index mData, mViews and mAdapter with
                        // mIndexPosition.
                        onVisibleView();
                        mPointCount = mData.size();
                        initData();
                        updatekWh();
                        updateViewState();
                        updatePager(mIndexPosition);
                    } else {
                        showEmptyLayout();
                    }
                } else {
                    showEmptyLayout();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The fail layout comes from mLoadView, whose retry click calls this method again.
                showFailedLayout();
            }
        });
    }

    /**
     * Swaps the empty-state title for the main title and reveals the lock content.
     */
    private void onVisibleView() {
        llContainer.setVisibility(View.VISIBLE);
        rlTitleView.setVisibility(View.VISIBLE);
        llEmTitleView.setVisibility(View.GONE);
        rlLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Creates one RoundView per lock and appends it to mViews; mRountView ends up pointing at the
     * last one created, which unlockNormal and stopAnimation use.
     */
    private void initData() {
        for (int i = 0; i < mData.size(); i++) {
            mRountView = new RoundView(this);
            mViews.add(mRountView);
            mStates.put(i, NARMAL_SATE);
        }
        mAdapter = new MyPagerAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCurrentItem(0);
        // The text counter starts at the first page, for example "1/3" for three locks.
        tvPager.setText("1/" + mAdapter.getCount());
    }

    /**
     * Fills the battery widgets from the current lock's electricity value. A value of 20 or less
     * shows the low-battery warning. The icon steps in quarters: 23 gives no warning and the
     * one-bar icon, 60 gives the three-bar icon, and anything above 75 gives the four-bar icon.
     */
    private void updatekWh() {
        LockListModel model = mData.get(mIndexPosition);
        if (model != null) {
            int kwh = mData.get(mIndexPosition).getElectricity();
            String tips;
            if (kwh <= 20) {
                tips = "电量低，请尽快更换电池";
                tvLowKwh.setVisibility(View.VISIBLE);
            } else {
                tips = "";
                tvLowKwh.setVisibility(View.GONE);
            }
            tvLowKwh.setText(tips);

            if (kwh <= 25) {
                ivKwh.setImageResource(R.mipmap.icon_onepro);
            } else if (kwh >= 26 && kwh <= 50) {
                ivKwh.setImageResource(R.mipmap.icon_twopro);
            } else if (kwh >= 51 && kwh <= 75) {
                ivKwh.setImageResource(R.mipmap.icon_threepro);
            } else {
                ivKwh.setImageResource(R.mipmap.icon_fourpro);
            }
            // Shown with a leading space and percent sign, for example " 60%".
            kwhValue.setText(" " + kwh + "%");
        }
    }

    /**
     * A useType of 1 gets the outer-door title prefix and hides the records link; any other value
     * gets the inner-door prefix and shows the link.
     */
    private void updateViewState() {
        if (mData.get(mIndexPosition).getUseType() == 1) {
            tvTitle.setText("外门锁 " + mData.get(mIndexPosition).getLocation());
            tvRened.setVisibility(View.GONE);
        } else {
            tvTitle.setText("内门锁 " + mData.get(mIndexPosition).getLocation());
            tvRened.setVisibility(View.VISIBLE);
        }
        // The key is autoboxed to Integer, matching the keys put by initData and the callbacks.
        String state = (String) mStates.get(mIndexPosition);
        if (SUCCEES_STATE.equals(state)) {
            unlockNormal();
        } else if (NARMAL_SATE.equals(state)) {
            unlockNormal();
        } else {
            unlockFailed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The main back button finishes every activity known to AppManager, then this one.
            AppManager.getAppManager().finishAllActivity();
            finish();
        } else if (v.getId() == R.id.btn_Open) {
            // The current page's circle image is captured before the key request, so unlockLoading
            // starts its animation on that image and stopAnimation later stops it.
            rotateImage = (ImageView) mViews.get(mIndexPosition).findViewById(R.id.ivCircle);
            LockListModel model = mData.get(mIndexPosition);
            if (model != null) {
                String lockerDeviceId = model.getSmartDeviceId();
                // Bluetooth only starts after the server returns a non-empty key for this device
                // id.
                reqDoorLockpwd(lockerDeviceId, model);
            }

        } else if (v.getId() == R.id.tv_rened) {
            // The records screen receives the smart device id of the lock on screen.
            if (mData != null && mData.size() > 0) {
                OperateRecordActivity.toIntent(this, mData.get(mIndexPosition).getSmartDeviceId());
            }
        }
    }

    private void reqDoorLockpwd(String lockerDeviceId, final LockListModel model) {
        // With an empty device id nothing is sent and the screen does not change.
        if (!TextUtils.isEmpty(lockerDeviceId)) {
            HfqParams params = new HfqParams();
            params.addParameter("lockerDeviceId", lockerDeviceId);
            hfqHttp.post("https://api.lockapp.example/c/doorlock/api/doorlockpwd/", params, new HfqRequestCallBack() {
                @Override
                public void onCallSuccess(JSONObject responseObject) {
                    super.onCallSuccess(responseObject);
                    // optString returns an empty string when the field is absent, so a missing key
                    // ends here without changing the screen.
                    String blePwd = responseObject.optString("lockerPwd");
                    if (!TextUtils.isEmpty(blePwd)) {
                        bleUnlock(blePwd, model);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failure is left to the base callback; the screen keeps its current look.
                    super.onFailure(error, msg);
                }
            });
        }
    }


    /**
     * Switches to the loading look first, then to failed at once if Bluetooth is missing or off,
     * or later from the SDK callback.
     */
    private void bleUnlock(String lockerKey, LockListModel model) {
        unlockLoading(); //loading
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            unlockFailed();
            return;
        }
        if (adapter.isEnabled()) {
            if (mLocksManager == null) {
                // Fetched once and kept, because onFailed also reads the error details from this
                // same manager.
                mLocksManager = BleLocksManager.getInstance();//获取锁管理类实例
            }
            // The SDK identifies the lock by the model's serial number, MAC address and device
            // name.
            LockEntity mlockEntity = new LockEntity();
            mlockEntity.setLockId(model.getSn());
            mlockEntity.setLockMac(model.getLockMac());
            mlockEntity.setLockName(model.getDeviceName());
            mLocksManager.bleKeyUnlock(this, mlockEntity, lockerKey, new LockStateCallback() {
                @Override
                public void onSucceed(int typeCode) {
                    // Only typeCode 1004 changes the screen; other codes are ignored here.
                    if (typeCode == 1004) {
                        // SDK callbacks are not assumed to arrive on the main thread, so view
                        // changes are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unlockSucceed();
                                // The outcome is stored under the index current when the runnable
                                // runs; swiping is disabled during loading, so that is the page
                                // that started the unlock.
                                mStates.put(mIndexPosition, SUCCEES_STATE);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int typeCode) {
                    if (typeCode == 1004) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastTools.showToast("开锁失败");
                                unlockFailed();
                                // The SDK's own error message is shown in a second toast after the
                                // generic failure toast.
                                ErrorInfo information = mLocksManager.getErrorInfo();
                                ToastTools.showToast(information.getMessage());
                                mStates.put(mIndexPosition, FAILED_STATE);
                            }
                        });
                    }
                }
            });
        } else {
            // With Bluetooth off the screen shows failure and asks the system to enable it with
            // request code 1; the unlock is not retried here.
            unlockFailed();
            ToastTools.showToast("蓝牙开关 未开启~！");
            //开启蓝牙服务
            Intent mIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, 1);
        }
    }

    /**
     * Hides the lock content and main title and shows the empty view with its own title bar.
     */
    private void showEmptyLayout() {
        llContainer.setVisibility(View.GONE);
        llEmptyView.setVisibility(View.VISIBLE);
        llEmTitleView.setVisibility(View.VISIBLE);
        rlTitleView.setVisibility(View.GONE);
        mLoadView.clearLoadingLayout();
        rlLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Only the lock content is hidden; title visibility is left as it was.
     */
    private void showFailedLayout() {
        mLoadView.showFailLayout();
        llContainer.setVisibility(View.GONE);
    }

    /**
     * Ready look: button enabled with "click to unlock" text, animation stopped and swiping
     * allowed again.
     */
    private void unlockNormal() {
        ll_Failed.setVisibility(View.GONE);
        llNormal.setVisibility(View.VISIBLE);
        btn_Open.setTextColor(getResources().getColor(R.color.color_3cd1c1));
        tvOpenSussed.setVisibility(View.GONE);
        btn_Open.setEnabled(true);
        btn_Open.setText("点击开锁");
        ll_rootView.setBackgroundResource(R.mipmap.icon_lock_bg);
        ImageView mImage = mRountView.updateRountView();
        mImage.setImageResource(R.mipmap.icon_lock_round);
        stopAnimation();
        mViewPager.setScanScroll(true);

    }

    /**
     * Disables the button and swiping so the page cannot change while the callbacks that record
     * state against mIndexPosition are pending.
     */
    private void unlockLoading() {
        mRountView.startAnimaiton(rotateImage);
        btn_Open.setText("开锁中");
        btn_Open.setEnabled(false);
        ll_Failed.setVisibility(View.GONE);
        llNormal.setVisibility(View.VISIBLE);
        btn_Open.setTextColor(getResources().getColor(R.color.color_3cd1c1));
        tvOpenSussed.setVisibility(View.GONE);
        ll_rootView.setBackgroundResource(R.mipmap.icon_lock_bg);
        RoundView mountView = (RoundView) mViews.get(mIndexPosition);
        ImageView mImage = mountView.updateRountView();
        mImage.setImageResource(R.mipmap.icon_lock_round);
        mViewPager.setScanScroll(false);
    }

    /**
     * Failed look: warning panel, failure background and failure circle image, with the button
     * enabled as "unlock again".
     */
    private void unlockFailed() {
        ll_Failed.setVisibility(View.VISIBLE);
        llNormal.setVisibility(View.GONE);
        btn_Open.setTextColor(getResources().getColor(R.color.color_ff7851));
        tvOpenSussed.setVisibility(View.GONE);
        btn_Open.setText("重新开锁");
        btn_Open.setEnabled(true);
        ll_rootView.setBackgroundResource(R.mipmap.icon_failed_bg);
        RoundView mountView = (RoundView) mViews.get(mIndexPosition);
        ImageView mImage = mountView.updateRountView();
        mImage.setImageResource(R.mipmap.icon_open_faied_circ);
        stopAnimation();
        mViewPager.setScanScroll(true);
    }

    /**
     * Success look with the button disabled; after 5000 ms a runnable posted on the button returns
     * to the ready look, while mStates keeps the success value, which updateViewState also shows
     * as ready.
     */
    private void unlockSucceed() {
        ll_Failed.setVisibility(View.GONE);
        llNormal.setVisibility(View.GONE);
        btn_Open.setTextColor(getResources().getColor(R.color.color_3cd1c1));
        tvOpenSussed.setVisibility(View.VISIBLE);
        btn_Open.setEnabled(false);
        btn_Open.setText("操作成功");
        ll_rootView.setBackgroundResource(R.mipmap.icon_lock_bg);
        stopAnimation();
        mViewPager.setScanScroll(false);
        btn_Open.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockNormal();
            }
        }, 5000);
    }

    /**
     * Nothing to stop until at least one page exists; rotateImage stays null until the first open
     * tap.
     */
    private void stopAnimation() {
        if (mRountView != null) {
            mRountView.stopAnimaiton(rotateImage);
        }
    }

    private class PagerChanerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The index is stored first because the three refresh calls read it.
            mIndexPosition = position;
            updatePager(mIndexPosition);
            updateViewState();
            updatekWh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the prebuilt views in mViews; each page's view is also its key object, which is why
     * isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> views = null;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RoundView roundView = (RoundView) views.get(position);
            container.addView(roundView);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list and is added back by instantiateItem
            // when the page returns.
            container.removeView(views.get(position));
        }
    }

    /**
     * 更新ViewPager Text
     *
     * @param location
     */
    private void updatePager(int location) {
        // Twelve or more locks use the text counter, for example index 4 of 15 shows "5/15"; two
        // to eleven locks use dots.
        if (mPointCount >= 12) {
            tvPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.GONE);
            tvPager.setText((location + 1) + "/" + mAdapter.getCount());
        } else if (mPointCount == 1) {
            // With a single lock only the dots are hidden; the text counter keeps its layout
            // visibility and the "1/1" set by initData.
            mIndicator.setVisibility(View.GONE);
        } else {
            tvPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running circle animation and drops the per-page states when the screen closes.
        stopAnimation();
        if (mStates != null) {
            mStates.clear();
        }
    }
}
