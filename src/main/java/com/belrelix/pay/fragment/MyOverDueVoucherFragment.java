/*
 * Loads a voucher list with voucher_use_state "2" into a RecyclerView. While loading it shows a
 * loading layout, then either a no-voucher layout or the list container. Parse errors and network
 * failures both switch to the fail layout, and its retry click sends the request again. The back
 * icon is reported to the host through OverDueButtonClickListener.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * 过期的优惠券Fragment
 * 
 * 
 */
public class MyOverDueVoucherFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout rl_noVoucher;
    private FrameLayout fl_haveVoucher;
    /**
     * Set by the host through setOverDueButtonClickListener and may be null.
     */
    private OverDueButtonClickListener mOverDueButtonClickListener;
    private ImageView iv_back;
    private VoucherEffectiveAdapterInPer effectiveAdapterInPer;
    private ArrayList<VoucherModel> arrayList;
    private HfqHttp hfqHttp = new HfqHttp();
    private LoadViewUtils mLoadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myoverduevoucher, null);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        fl_haveVoucher = (FrameLayout) view.findViewById(R.id.fl_haveVoucher);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rl_noVoucher = (RelativeLayout) view.findViewById(R.id.rl_noVoucher);
        // The listener passed here is the retry action: it re-runs requestVoucherList from the
        // fail layout.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestVoucherList();
                    }
                });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no listener has been set, the back click is ignored.
                if (mOverDueButtonClickListener != null) {
                    mOverDueButtonClickListener.BackClicked();
                }
            }
        });

        // Turns 10dp and 7dp into pixels for item spacing. At density 1.5 that gives 15 and 10,
        // because 10.5 is truncated by the int cast.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, once the view exists, and before the first request, so
        // voucherListCallBack always has it.
        effectiveAdapterInPer = new VoucherEffectiveAdapterInPer(getActivity());
        recyclerView.setAdapter(effectiveAdapterInPer);
        requestVoucherList();
    }

    // ------------------------------抵用券列表---------------------------------------
    private void requestVoucherList() {
        // Both content containers are hidden so only the loading layout shows, whether this is the
        // first load or a retry.
        fl_haveVoucher.setVisibility(View.GONE);
        rl_noVoucher.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("voucher_use_state", "2");
        hfqHttp.post("https://www.paycenter.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // A parse exception is treated like a network failure: the fail layout is shown, and
            // the loading layout is not cleared here.
            try {
                arrayList = JsonUtils.parseVoucherList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                mLoadView.showFailLayout();
                return;
            }
            // The loading layout is cleared, then exactly one of the two containers is made
            // visible.
            mLoadView.clearLoadingLayout();
            if (arrayList.size() == 0) {
                rl_noVoucher.setVisibility(View.VISIBLE);
            } else {
                fl_haveVoucher.setVisibility(View.VISIBLE);
                effectiveAdapterInPer.setDataResource(arrayList);
                // setDataResource alone does not refresh the list; this call redraws it.
                effectiveAdapterInPer.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Shows the fail layout, whose retry click calls requestVoucherList again.
            mLoadView.showFailLayout();
        }

    };

    public void setOverDueButtonClickListener(OverDueButtonClickListener overDueButtonClickListener) {
        mOverDueButtonClickListener = overDueButtonClickListener;
    }

    /**
     * Implemented by the host to handle the back icon.
     */
    public interface OverDueButtonClickListener {
        public void BackClicked();
    }

}
