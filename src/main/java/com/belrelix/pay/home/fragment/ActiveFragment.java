/*
 * Shows the activities list. onCreateView builds the list view, adapter and loading overlay, then
 * onActivityCreated posts the activities request. The callback either fills the adapter or shows
 * the fail layout, and tapping that layout repeats the request. A local receiver for the
 * "action_jump_voucher" action is registered here and removed in onDestroy. Page start and end go
 * to analytics in onResume and onPause.
 */
package com.belrelix.pay.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.ActivitiesListAdapter;
import com.belrelix.pay.home.model.ActivityModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActiveFragment extends Fragment {

    private ListView listView;
    private LoadViewUtils mLoadView;
    private ActivitiesListAdapter adapter;
    private ArrayList<ActivityModel> activityModels;

    protected HfqHttp hfqHttp = new HfqHttp();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_active, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requestActivities uses mLoadView, which exists only after onCreateView has run initView,
        // so the request must stay after view creation.
        requestActivities();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_jump_voucher");
        // Paired with the unregister in onDestroy. Both go through
        // SystemUtils.getLocalBroadcastManager for the host activity.
        SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActiveFragment");
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new ActivitiesListAdapter(getActivity());
        listView.setAdapter(adapter);
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestActivities();
            }
        });
    }

    private void requestActivities() {
        // Shown before every request, retries included, and cleared in both callbacks.
        mLoadView.showLoadingLayout();
        hfqHttp.post("http://api.example/c/activity/api/reqactivities/", activitiesCallBack);
    }

    private RequestCallBack activitiesCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            // Each successful response replaces the whole list held here and in the adapter;
            // earlier results are not merged.
            activityModels = JsonUtils.parseActivityList(jsonObject);
            adapter.setData(activityModels);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // The loading overlay is cleared before the fail layout appears, whose click listener
            // from initView retries the request.
            mLoadView.clearLoadingLayout();
            mLoadView.showFailLayout();
        }
    };

    @Override
    public void onPause() {
        // onPageEnd runs before super, mirroring onPageStart after super in onResume, so each
        // start gets a matching end with the same page name.
        MobclickAgent.onPageEnd("ActiveFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
