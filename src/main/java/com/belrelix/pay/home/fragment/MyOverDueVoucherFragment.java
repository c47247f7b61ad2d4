/*
 * Fetches a list of vouchers from the server and shows them in a vertical RecyclerView, with a
 * shared loading/fail layout, an empty-state layout and a back button. onCreateView binds the
 * views and sets up the list, and onActivityCreated then attaches the adapter and sends the first
 * request, so the adapter always exists before any response arrives. requestVoucherList hides both
 * content layouts and shows the loading layout. voucherListCallBack then clears the loading layout
 * and reveals either the empty layout or the filled list, or shows the fail layout on error.
 * Tapping the fail layout calls requestVoucherList again.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class MyOverDueVoucherFragment extends Fragment{
    private ImageView iv_back;
    private RecyclerView recyclerView;
    private ArrayList<VoucherModel> arrayList;
    private FrameLayout fl_haveVoucher;
    private VoucherEffectiveAdapterInPer effectiveAdapterInPer;
    private RelativeLayout rl_noVoucher;

    private LoadViewUtils mLoadView;
    private HfqHttp hfqHttp = new HfqHttp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myoverduevoucher, null);

        iv_back = (ImageView)view.findViewById(R.id.iv_back);

        fl_haveVoucher = (FrameLayout)view.findViewById(R.id.fl_haveVoucher);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rl_noVoucher = (RelativeLayout)view.findViewById(R.id.rl_noVoucher);

        // The click listener passed here re-sends the request, so a retry after failure goes
        // through the same hide, load and show steps.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout)view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVoucherList();
            }
        });

        // Back is delegated to the host; if setOverDueButtonClickListener was never called, the
        // tap does nothing.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOverDueButtonClickListener != null){
                    mOverDueButtonClickListener.BackClicked();
                }
            }
        });

        // Both spacings are converted from dp to pixels using the screen density and truncated by
        // the int cast; at density 1.5, 10 dp and 7 dp become 15 and 10 px (10.5 truncated).
        recyclerView.addItemDecoration(new SpaceItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView, but it relies on recyclerView bound there, and
        // it must exist before the callback calls setDataResource.
        effectiveAdapterInPer = new VoucherEffectiveAdapterInPer(getActivity());
        recyclerView.setAdapter(effectiveAdapterInPer);
        requestVoucherList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // tracked once.
        MobclickAgent.onPageStart("MyOverDueVoucherFragment");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MyOverDueVoucherFragment");
        super.onPause();
    }

    private void requestVoucherList(){
        // Both content layouts are hidden first, so only the loading layout shows while a request
        // is in flight, including on retry.
        fl_haveVoucher.setVisibility(View.GONE);
        rl_noVoucher.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();

        HfqParams params = new HfqParams();
        // The request is sent with use-state "2"; MyVoucherFragment posts to the same endpoint
        // with "0".
        params.addParameter("voucher_use_state", "2");
        hfqHttp.post("https://www.voucher-service.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    /**
     * One callback instance serves every request, including retries.
     */
    private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // Any parse exception shows the fail layout and returns before clearLoadingLayout,
                // so the content stays hidden and tapping retries.
                arrayList = JsonUtils.parseVoucherList(jsonObject);
            } catch (Exception e){
                e.printStackTrace();
                mLoadView.showFailLayout();
                return;
            }
            mLoadView.clearLoadingLayout();

            // An empty result shows only the empty-state layout and leaves the adapter's previous
            // data untouched.
            if(arrayList.size() == 0) {
                rl_noVoucher.setVisibility(View.VISIBLE);
            } else {
                fl_haveVoucher.setVisibility(View.VISIBLE);

                // The adapter's data is replaced and the whole list is redrawn.
                effectiveAdapterInPer.setDataResource(arrayList);
                effectiveAdapterInPer.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // Network failure ends in the same fail layout as a parse error.
            mLoadView.showFailLayout();
        }
    };

    /**
     * Optional host listener; every use is null-checked.
     */
    private OverDueButtonClickListener mOverDueButtonClickListener;
    public void setOverDueButtonClickListener(OverDueButtonClickListener listener){
        mOverDueButtonClickListener = listener;
    }

    public interface OverDueButtonClickListener{
        void BackClicked();
    }
}
