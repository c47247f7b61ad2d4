/*
 * Fetches the list of vouchers from the server and shows them in a vertical RecyclerView,
 * following the same load, empty and fail flow as MyOverDueVoucherFragment but with use-state "0".
 * It differs in two ways: the fragment itself handles clicks on the back and check buttons, and
 * when the list is not empty, a placeholder item is appended before the list is handed to the
 * adapter. onActivityCreated attaches the adapter, forwards the adapter's overdue-item click to
 * the host, and sends the first request. The response is handled in voucherListCallBack, and
 * retries come from the loading view's click listener.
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
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.SpaceItemDecoration;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.VoucherEffectiveAdapterInPer;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acting as its own click listener, the fragment handles the back and check buttons in one onClick
 * that dispatches by view id.
 */
public class MyVoucherFragment extends Fragment implements View.OnClickListener{
    private ImageView iv_back;
    private RecyclerView mRecyclerView;
    private TextView tv_checkInNo;
    private LoadViewUtils mLoadView;
    private HfqHttp hfqHttp = new HfqHttp();
    private RelativeLayout rl_haveVoucher, rl_noVoucher;

    private ArrayList<VoucherModel> arrayList;
    private VoucherModel voucherModel;
    private VoucherEffectiveAdapterInPer effectiveAdapterInPer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myeffectivevoucher, null);

        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        rl_haveVoucher = (RelativeLayout)view.findViewById(R.id.rl_haveVoucher);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.id_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        rl_noVoucher = (RelativeLayout)view.findViewById(R.id.rl_noVoucher);
        tv_checkInNo = (TextView)view.findViewById(R.id.tv_checkInNo);

        // A tap on the fail layout re-runs requestVoucherList, which hides the content again
        // before reloading.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout)view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVoucherList();
            }
        });

        // The 10 dp and 7 dp spacings are converted to pixels by screen density and truncated; at
        // density 3.0 they become 30 and 21 px.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));

        // Both buttons route to this fragment's onClick.
        iv_back.setOnClickListener(this);
        tv_checkInNo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        effectiveAdapterInPer = new VoucherEffectiveAdapterInPer(getActivity());
        mRecyclerView.setAdapter(effectiveAdapterInPer);
        // A click on the adapter's overdue item leads to the same host CheckClicked as tapping
        // tv_checkInNo; without a host listener it is ignored.
        effectiveAdapterInPer.setOnVoucherOverDueClickListener(new VoucherEffectiveAdapterInPer.OnVoucherOverDueClickListener() {
            @Override
            public void voucherOverDueClicked() {
                if(mVoucherButtonClickListener != null){
                    mVoucherButtonClickListener.CheckClicked();
                }
            }
        });

        // This first request runs only after the adapter is attached, so the callback always finds
        // effectiveAdapterInPer set.
        requestVoucherList();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyVoucherFragment");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MyVoucherFragment");
        super.onPause();
    }

    private void requestVoucherList(){
        // Both content layouts are hidden so only the loading layout is visible until the callback
        // picks exactly one to show.
        rl_haveVoucher.setVisibility(View.GONE);
        rl_noVoucher.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();

        HfqParams params = new HfqParams();
        params.addParameter("voucher_use_state", "0");
        hfqHttp.post("https://www.voucher-service.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // On a parse exception the fail layout is shown and the method returns while the
                // loading state is still up, so the user can retry.
                arrayList = JsonUtils.parseVoucherList(jsonObject);
            } catch (Exception e){
                e.printStackTrace();
                mLoadView.showFailLayout();
                return;
            }
            mLoadView.clearLoadingLayout();

            // This size check comes before the placeholder is appended, so an empty response shows
            // the empty-state layout, not a list holding only the placeholder.
            if(arrayList.size() == 0) {
                rl_noVoucher.setVisibility(View.VISIBLE);
            } else {
                rl_haveVoucher.setVisibility(View.VISIBLE);
                // Trailing placeholder item (price -1) for the adapter's extra row
                voucherModel = new VoucherModel();
                voucherModel.setPrice(-1);
                // The placeholder is appended to the parsed list, so the adapter receives n+1
                // items; 3 vouchers become 4 rows, with the placeholder last.
                arrayList.add(voucherModel);

                // The adapter's data is replaced with the extended list and the whole list is
                // redrawn.
                effectiveAdapterInPer.setDataResource(arrayList);
                effectiveAdapterInPer.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // A network failure gives the same fail layout and retry path as a parse error.
            mLoadView.showFailLayout();
        }
    };

    /**
     * With no host listener, the whole dispatch is skipped; ids other than the two buttons fall
     * through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        if(mVoucherButtonClickListener != null){
            switch (v.getId()){
                case R.id.iv_back:
                    mVoucherButtonClickListener.BackClicked();
                    break;

                case R.id.tv_checkInNo:
                    mVoucherButtonClickListener.CheckClicked();
                    break;

                default:
                    break;
            }
        }
    }

    private VoucherButtonClickListener mVoucherButtonClickListener;
    public void setVoucherButtonClickListener(VoucherButtonClickListener listener){
        mVoucherButtonClickListener = listener;
    }

    /**
     * Both methods are called from onClick; CheckClicked is also reached from the adapter's
     * overdue-item callback.
     */
    public interface VoucherButtonClickListener {
        void BackClicked();
        void CheckClicked();
    }
}
