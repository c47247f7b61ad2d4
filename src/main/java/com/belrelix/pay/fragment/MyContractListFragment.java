/*
 * Lists payment contracts in a RecyclerView and hands all navigation to a ContractButtonListener
 * supplied by the host. onCreateView binds the views, the item spacing and a loading view whose
 * retry click re-posts the list request. onActivityCreated attaches the adapter before sending the
 * first request, so the adapter exists when a response arrives. requestPayList hides the list and
 * shows loading; the callback then shows the fail layout, or clears loading and shows either the
 * rows or the no-contract layout.
 */
package com.belrelix.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.ContractListAdapterInPer;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.viewholder.SpaceItemDecoration;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的合同列表 fragment
 */
public class MyContractListFragment extends Fragment {

	private ImageView iv_back;
	private RecyclerView mRecyclerView;
	private HfqHttp hfqHttp = new HfqHttp();
	private ArrayList<PayModel> arrayList;
	private RelativeLayout rl_noContract;
	private LoadViewUtils mLoadView;
	private ContractListAdapterInPer adapterInPer;
	/**
	 * Set through setContractButtonListener; while it is null, back and item clicks do nothing.
	 */
	private ContractButtonListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycontractlist,null);

		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerView);
		rl_noContract = (RelativeLayout) view.findViewById(R.id.rl_noContract);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		// Converts 12dp and 7dp to pixels for the current screen density, truncating the floats;
		// at a density of 2.0 this gives 24 and 14 px.
		mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,getResources().getDisplayMetrics())
				,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7,getResources().getDisplayMetrics())));
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.BackPressed();
				}
			}
		});
		// Tapping the loading view re-runs the whole request, which hides the list and shows
		// loading again.
		mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPayList();
			}
		});


		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		adapterInPer = new ContractListAdapterInPer(getActivity());
		adapterInPer.setOnItemClickListener(new ContractListAdapterInPer.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {

				if(mListener != null){
					// The position indexes the adapter's own data, so the model passed on matches
					// the row that was tapped.
					mListener.toDetailFragment((PayModel)adapterInPer.getDataResource().get(position));
				}
			}

			@Override
			public void onItemLongClick(View itemView, int position) {
			}
		});
		mRecyclerView.setAdapter(adapterInPer);
		// The request is sent here rather than in onCreateView so that adapterInPer is set before
		// the callback uses it.
		requestPayList();
	}
	private void requestPayList(){
		mRecyclerView.setVisibility(View.GONE);
		mLoadView.showLoadingLayout();
		hfqHttp.post("https://www.installment.example/c/pay/api/list/", payListCallBack);
	}

	private RequestCallBack payListCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(org.json.JSONObject result){
			super.onCallSuccess(result);

			try {
				// A parse exception shows the fail layout and leaves the RecyclerView hidden; the
				// user retries through the loading view.
				arrayList = JsonUtils.parsePayList(result);
			} catch (Exception e) {
				e.printStackTrace();
				mLoadView.showFailLayout();
				return;
			}

			mLoadView.clearLoadingLayout();
			mRecyclerView.setVisibility(View.VISIBLE);

			// A null or empty list shows rl_noContract; this branch is the only code that changes
			// that layout's visibility.
			if (arrayList != null && arrayList.size() > 0) {
				adapterInPer.setDataResource(arrayList);
				adapterInPer.notifyDataSetChanged();
			} else {
				rl_noContract.setVisibility(View.VISIBLE);
			}

		};

		@Override
		public void onFailure(HttpException error, java.lang.String msg){
			super.onFailure(error, msg);
			// A network failure shows the same fail layout as a parse error, so a tap retries the
			// request.
			mLoadView.showFailLayout();
		}
	};

	//自己定义的借口,通过此接口回调实现这个fragment中的小控件的响应事件
	public  interface ContractButtonListener{
		    //返回
			void BackPressed();
			//进入合同详情
			 void toDetailFragment(PayModel payModels);
	}
	//设置监听
	public void  setContractButtonListener(ContractButtonListener contractButtonListener){
		mListener = contractButtonListener;

	}

}
