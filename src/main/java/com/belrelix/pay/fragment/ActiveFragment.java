/*
 * Shows a list of activities fetched from the server in a ListView, with a loading overlay that
 * also acts as a retry button after a failure. onCreateView builds the list, adapter and overlay
 * through initView. onActivityCreated then sends the request, so both exist by the time the
 * callback fires. The callback either fills the adapter or switches the overlay to its failure
 * state. The fragment also registers a local broadcast receiver for the action_jump_voucher action
 * and removes it again in onDestroy.
 */
package com.belrelix.pay.fragment;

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

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.ActivitiesListAdapter;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.ActivityModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity fragment
 */
public class ActiveFragment extends Fragment {

    private ListView listView;

    private ActivitiesListAdapter adapter;

    private ArrayList<ActivityModel> activityModels;

    private LoadViewUtils mLoadView;

    protected HfqHttp hfqHttp = new HfqHttp();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Shared by every request. On success the overlay is cleared and the parsed list replaces the
     * adapter's data. On failure the loading state is cleared before the fail layout is shown, and
     * tapping that layout calls requestActivities again.
     */
    private RequestCallBack activitiesCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            activityModels = JsonUtils.parseActivityList(jsonObject);
            adapter.setData(activityModels);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            mLoadView.clearLoadingLayout();
            mLoadView.showFailLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_active, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestActivities();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_jump_voucher");
        // The same receiver instance must reach unregisterReceiver in onDestroy, which is why it
        // is held in a field created once per fragment.
        SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Initialise the views.
     *
     * @param view The view to find the widgets under
     */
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

    /**
     * Request the API for a list of activities.
     */
    private void requestActivities() {
        // The overlay is shown before the post, so it stays up until one of the callback branches
        // clears it.
        mLoadView.showLoadingLayout();
        hfqHttp.post("https://api.payments.example/c/activity/api/reqactivities/", activitiesCallBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
