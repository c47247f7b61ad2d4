/*
 * Loads vouchers with voucher_use_state "0" into a RecyclerView. It uses the same loading, empty,
 * list and fail flow as the overdue fragment, including retry through LoadViewUtils. The back icon
 * and two check views are handled in one onClick, which forwards them to a host-supplied
 * VoucherButtonClickListener. Nothing is forwarded until that listener is set.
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
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.VoucherEffectiveAdapterInPer;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.viewholder.SpaceItemDecoration;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的优惠券Fragment
 * 
 * 
 */
public class MyVoucherFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Only one of these two containers is made visible after a successful load, chosen by whether
     * the list is empty.
     */
    private RelativeLayout rl_noVoucher, rl_haveVoucher;
    private ImageView iv_back;
    /**
     * tv_check and tv_checkInNo are two separate views that report the same CheckClicked event.
     */
    private TextView tv_check, tv_checkInNo;
    /**
     * Set by the host through setVoucherButtonClickListener; while it is null, onClick does
     * nothing.
     */
    private VoucherButtonClickListener mVoucherButtonClickListener;
    private VoucherEffectiveAdapterInPer effectiveAdapterInPer;
    private ArrayList<VoucherModel> arrayList;
    private HfqHttp hfqHttp = new HfqHttp();
    private LoadViewUtils mLoadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myeffectivevoucher, null);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        rl_haveVoucher = (RelativeLayout) view.findViewById(R.id.rl_haveVoucher);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        tv_check = (TextView) view.findViewById(R.id.tv_check);
        rl_noVoucher = (RelativeLayout) view.findViewById(R.id.rl_noVoucher);
        tv_checkInNo = (TextView) view.findViewById(R.id.tv_checkInNo);
        // The click listener given to LoadViewUtils re-sends the list request from the fail
        // layout.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestVoucherList();
                    }
                });

        // The spacing is 10dp and 7dp converted to pixels and truncated. At density 2.0 that gives
        // 20 and 14.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));
        // All three views share this fragment's onClick, which tells them apart by view id.
        iv_back.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        tv_checkInNo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, before the first request, so the success callback can
        // always fill it.
        effectiveAdapterInPer = new VoucherEffectiveAdapterInPer(getActivity());
        mRecyclerView.setAdapter(effectiveAdapterInPer);
        requestVoucherList();
    }

    // ------------------------------抵用券列表---------------------------------------
    private void requestVoucherList() {
        // Both containers are hidden so the loading layout is the only state shown, including on
        // retry.
        rl_haveVoucher.setVisibility(View.GONE);
        rl_noVoucher.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // Unlike the overdue and invalid fragments, which send "2", this one sends "0".
        params.addParameter("voucher_use_state", "0");
        hfqHttp.post("https://www.paycenter.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // Parse exceptions are caught and shown as the fail layout, the same as a network
                // failure.
                arrayList = JsonUtils.parseVoucherList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                mLoadView.showFailLayout();
                return;
            }
            mLoadView.clearLoadingLayout();
            if (arrayList.size() == 0) {
                rl_noVoucher.setVisibility(View.VISIBLE);
            } else {
                rl_haveVoucher.setVisibility(View.VISIBLE);
                effectiveAdapterInPer.setDataResource(arrayList);
                // Needed after setDataResource so the RecyclerView redraws with the new list.
                effectiveAdapterInPer.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            mLoadView.showFailLayout();
        }

    };

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the host supplies a listener.
        if (mVoucherButtonClickListener != null) {
            switch (view.getId()) {
            case R.id.iv_back:
                mVoucherButtonClickListener.BackClicked();
                break;
            case R.id.tv_check:
                mVoucherButtonClickListener.CheckClicked();
                break;
            // Shares the CheckClicked branch with tv_check, so the host cannot tell the two views
            // apart.
            case R.id.tv_checkInNo:
                mVoucherButtonClickListener.CheckClicked();
                break;
            default:
                break;
            }
        }
    }

    public void setVoucherButtonClickListener(VoucherButtonClickListener voucherButtonClickListener) {
        mVoucherButtonClickListener = voucherButtonClickListener;
    }

    /**
     * Implemented by the host: BackClicked for the back icon, CheckClicked for either check view.
     */
    public interface VoucherButtonClickListener {
        public void BackClicked();

        public void CheckClicked();
    }

}
