/*
 * Lists the user's contracts. onCreateView wires the recycler view, back button and loading
 * overlay. onActivityCreated attaches the adapter and fires the pay-list request, and the callback
 * chooses between the list and the no-contract panel. Back presses and item taps are delegated to
 * a ContractButtonListener set by the host, and nothing happens if none is set. The recycler view
 * is hidden while a request runs and shown again only after a successful parse.
 */
package com.belrelix.pay.home.fragment;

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
import android.widget.TextView;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.SpaceItemDecoration;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.ContractListAdapterInPer;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 合同列表
 */
public class MyContractListFragment extends Fragment {

    private RelativeLayout rl_noContract;
    private RecyclerView mRecyclerView;
    private ImageView iv_back;
    private TextView tv_topLabel;
    private TextView tv_callphone;

    private ContractButtonListener mListener;
    private ArrayList<PayModel> arrayList;

    private ContractListAdapterInPer adapterInPer;

    private LoadViewUtils mLoadView;


    private HfqHttp hfqHttp = new HfqHttp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycontractlist, null);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerView);
        rl_noContract = (RelativeLayout) view.findViewById(R.id.rl_noContract);
        tv_topLabel = (TextView) view.findViewById(R.id.tv_topLabel);
        tv_callphone = (TextView) view.findViewById(R.id.tv_callphone);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Spacings of 12dp and 7dp are converted to pixels for the current density; at density 2.0
        // they become 24 and 14. The int cast truncates, so 7dp at density 1.5 gives 10.5 and
        // becomes 10.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.BackPressed();
                }
            }
        });
        // Retrying from the fail layout reruns requestPayList, which hides the list and shows
        // loading again.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPayList();
                    }
                }
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyContractListFragment");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MyContractListFragment");
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, after onCreateView has created mRecyclerView and
        // mLoadView, which requestPayList also needs.
        adapterInPer = new ContractListAdapterInPer(getActivity());
        adapterInPer.setOnItemClickListener(new ContractListAdapterInPer.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mListener != null) {
                    // The position indexes the adapter's current data, set by the latest
                    // successful response. The analytics event is recorded only when a listener
                    // handles the tap.
                    mListener.toDetailFragment(adapterInPer.getDataResource().get(position));
                    EventUtils.myConItem(getActivity());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(adapterInPer);

        requestPayList();
    }

    private void requestPayList() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // page_no is sent as the fixed string "2" on every request, retries included.
        params.addParameter("page_no", "2");
        hfqHttp.post("http://api.example/c/pay/api/list/", params, payListCallBack);
    }

    private RequestCallBack payListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            int isApplied = 0;
            try {
                // optInt returns 0 when is_applied is missing or not a number, so such a response
                // is treated as not applied.
                isApplied = jsonObject.optInt("is_applied");
                arrayList = JsonUtils.parsePayList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                // A parsing exception shows the fail layout and returns before the recycler view
                // is made visible again.
                mLoadView.showFailLayout();
                return;
            }
            mLoadView.clearLoadingLayout();
            mRecyclerView.setVisibility(View.VISIBLE);
            // A null or empty list shows the no-contract panel with topTitle. A non-empty list
            // hides the panel and refreshes the adapter.
            if (arrayList != null && arrayList.size() > 0) {
                rl_noContract.setVisibility(View.GONE);
                adapterInPer.setDataResource(arrayList);
                adapterInPer.notifyDataSetChanged();
            } else {
                tv_topLabel.setText(topTitle);
                rl_noContract.setVisibility(View.VISIBLE);
            }
            // Runs after the list branch and overrides it. With is_applied 0 and three contracts,
            // the list is filled and visible, but the panel reappears with "您还没有合同" and the phone
            // text hidden.
            if (isApplied == 0) {
                tv_topLabel.setText("您还没有合同");
                tv_callphone.setVisibility(View.INVISIBLE);
                rl_noContract.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // On a network failure only the fail layout is shown; the recycler view stays hidden
            // from requestPayList.
            mLoadView.showFailLayout();
        }
    };

    /**
     * Label shown when the response has no contracts; a zero is_applied replaces it afterwards.
     */
    public static final String topTitle = "您的申请已经受理,请耐心等待审核结果";
    public static final String topTitle2 = "任何问题可以在9:00-18:00致电4000-000-000";

    public void setContractButtonListener(ContractButtonListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Implemented by the host for navigation. BackPressed comes from the back icon, and
     * toDetailFragment receives the tapped PayModel.
     */
    public interface ContractButtonListener {
        void BackPressed();

        void toDetailFragment(PayModel payModel);
    }
}
