/*
 * Shows a pull-to-refresh list of vouchers fetched by one POST with voucher_use_state "2". The
 * adapter is attached first, then the request is sent. The same request runs again on each
 * pull-down. Each response, whether success or failure, ends the refresh state.
 */
package com.belrelix.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.belrelix.pay.R;
import com.belrelix.pay.adapter.MyVoucherInvAdapter;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.XPullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 无效抵用券fragment
 * 
 * 
 */
public class MyInvalidVoucherFragment extends Fragment {

    private XPullToRefreshListView listView;
    private MyVoucherInvAdapter adapter;
    private ImageView img;
    private HfqHttp hfqHttp = new HfqHttp();
    private ArrayList<VoucherModel> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myvoucher, null);
        listView = (XPullToRefreshListView) view.findViewById(R.id.voucher_lv);
        // Pulling down re-runs requestVoucherList; the pull-up handler does nothing.
        listView.setOnRefreshListener(refreshListener);
        img = (ImageView) view.findViewById(R.id.if_have);
        // Runs inside onCreateView, so listView and img are bound before the request is sent.
        initData();
        return view;
    }

    private void initData() {
        adapter = new MyVoucherInvAdapter(getActivity());
        // The adapter is attached before the first request, so the callback always has an adapter
        // to fill.
        listView.setAdapter(adapter);
        requestVoucherList();
    }

    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestVoucherList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    // ------------------------------抵用券列表---------------------------------------
    private void requestVoucherList() {
        HfqParams params = new HfqParams();
        // Same state value as the overdue voucher fragment sends.
        params.addParameter("voucher_use_state", "2");
        hfqHttp.post("https://www.paycenter.example/c/voucher/api/list/", params, voucherlistCallBack);
    }

    private RequestCallBack voucherlistCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // The parsed list replaces the adapter's data. An empty result also shows the
            // placeholder image.
            list = JsonUtils.parseVoucherList(jsonObject);
            if (list.size() == 0) {
                img.setVisibility(View.VISIBLE);
            }
            adapter.setData(list);
            // Ends the pull-down indicator after the data is set.
            clearListViewStata();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // On failure the adapter keeps its previous data; only the refresh state is cleared.
            clearListViewStata();
        }

    };

    /** 结束下拉刷新状态 */
    public void clearListViewStata() {
        listView.onRefreshComplete();
    }
}
