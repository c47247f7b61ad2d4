/*
 * Shows the user's unused vouchers in a pull-to-refresh list and reports their count to a
 * registered RefrashListner. initData creates the adapter and posts the first request; pulling
 * down posts it again, while pulling up does nothing. A response either shows the no-data image
 * and text, or sends the count to refrashListner2 and fills the adapter. Success with data, an
 * empty result and a failure all call clearListViewStata to end the refresh indicator.
 */
package com.belrelix.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrelix.pay.R;
import com.belrelix.pay.adapter.MyVoucherEffAdapter;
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

public class MyEffectiveVoucherFragment extends Fragment {

	private XPullToRefreshListView listView;
	private ArrayList<VoucherModel> list;
	private HfqHttp hfqHttp = new HfqHttp();
	private MyVoucherEffAdapter adapter;
	
	private ImageView img;//我的代金券 有效下无数据
	private TextView tv;//我的代金券 有效下无数据
     /**
      * Must be set through setRefrashListner2 before a non-empty response arrives, since the
      * success callback calls it without a null check.
      */
     RefrashListner refrashListner2;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myvoucher, null);
		listView = (XPullToRefreshListView) view
				.findViewById(R.id.voucher_lv);
		listView.setOnRefreshListener(refreshListener);
		img = (ImageView) view.findViewById(R.id.if_have);
		tv = (TextView) view.findViewById(R.id.if_have_tv);
		initData();
		return view;
	}

	/**
	 *监听下拉刷新 
	 */
	private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
			requestVoucherList();
		}

		// Pulling up is left empty, so the list is never paged or extended.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

		}
	};

	private void initData() {
		adapter = new MyVoucherEffAdapter(getActivity());
		listView.setAdapter(adapter);

		requestVoucherList();
		
	}

	private void requestVoucherList() {
		// Each request, whether initial or from a pull-down, sends the same single filter
		// parameter.
		HfqParams params = new HfqParams();
		// 0表示代金券未被使用 显示有效的代金券
		params.addParameter("voucher_use_state", "0");
		hfqHttp.post("https://www.installment.example/c/voucher/api/list/", params, voucherlistCallBack);
	}

	private RequestCallBack voucherlistCallBack = new HfqRequestCallBack() {

		public void onCallSuccess(org.json.JSONObject result){
			super.onCallSuccess(result);
			// Each response replaces the list field with a freshly parsed list.
			list = JsonUtils.parseVoucherList(result);

			// An empty result shows the no-data image and text and ends the refresh state. The
			// adapter and the count listener are left untouched.
			if (list.size() == 0) {
				
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.voucher_none);
				
				tv.setVisibility(View.VISIBLE);
				clearListViewStata();
				return;
			} else {
				// The count is sent as a string; for example, three vouchers send "3".
				refrashListner2.SendMessageValue(java.lang.String.valueOf(list.size()));
				img.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				adapter.setData(list);
				clearListViewStata();
			}
		};

		public void onFailure(HttpException error, java.lang.String msg){
			super.onFailure(error, msg);
			// On failure the list keeps its previous contents and only the refresh state ends.
			clearListViewStata();
		}
	};

	/**
	 * 清除listview下拉刷新加载状态
	 */
	public void clearListViewStata() {
			// Called on every response path so the pull-down indicator does not stay visible.
			listView.onRefreshComplete();
	}
    public void setRefrashListner2(RefrashListner listner){
		   this.refrashListner2 = listner;
	}
	
	public  interface  RefrashListner{
		 void  SendMessageValue(java.lang.String msg);
	}

}
