/*
 * Shows the payment schedule of one contract as cards in a RecyclerView. setPayModel must be
 * called before onActivityCreated, which reads the contract status from the model and then
 * requests the contract's sub-payments by id and number. The success callback turns an optional
 * deposit record and each sub-payment into ContractDetailModel rows, collects them in one list and
 * hands that list to the adapter. While a request runs, a loading overlay hides the list; after a
 * failure, tapping the overlay retries with the same model. The back button is forwarded to
 * ConDetailButtonListener.
 */
package com.belrelix.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.ContractDetailAdapterInPer;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.ContractDetailModel;
import com.belrelix.pay.model.DepositModelInSub;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.utils.UnitUtils;
import com.belrelix.pay.viewholder.SpaceItemDecoration;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的合同详情
 */
public class MyContractDetailFragment extends Fragment {
    private ImageView iv_back;
    private RecyclerView mRecyclerView;

    private LoadViewUtils mLoadView;

    private ContractDetailAdapterInPer detailAdapterInPer;

    private ArrayList<ContractDetailModel> arrayList;

    private PayModel mPayModel;

    private ConDetailButtonListener mConDetailButtonListener;

    private HfqHttp hfqHttp = new HfqHttp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycontractdetail, null);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The item spacing is given in dp, 12 and 7, and converted to pixels for the current
        // screen density before it reaches SpaceItemDecoration.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the back button does nothing.
                if (mConDetailButtonListener != null) {
                    mConDetailButtonListener.BackClicked();
                }
            }
        });

        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubPayData(mPayModel);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        detailAdapterInPer = new ContractDetailAdapterInPer(getActivity());
        // mPayModel is dereferenced here, so a fragment whose model was never set fails with a
        // NullPointerException.
        detailAdapterInPer.setContractState(mPayModel.getContract_status());
        mRecyclerView.setAdapter(detailAdapterInPer);

        // The list is created once and is only ever appended to by the success callback.
        arrayList = new ArrayList<ContractDetailModel>();

        requestSubPayData(mPayModel);

    }

    private HfqRequestCallBack subPayCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            // 得到 SubPayModelArrayList
            DepositModelInSub modelInSub;
            ArrayList<SubPayModel> subPayModels;
            // If either parse throws, the fail layout is shown before any row from this response
            // is added.
            try {
                modelInSub = JsonUtils.parseDeposit(jsonObject.optJSONObject("deposit"));
                subPayModels = JsonUtils.parseSubPayList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                mLoadView.showFailLayout();
                return;
            }
            // The deposit row is added only when a deposit record exists and its flag equals 1. It
            // uses index 0 and comes before the sub-payment rows of the same response.
            if (modelInSub != null && modelInSub.getDeposit_exist() == 1) {
                ContractDetailModel detailModel = new ContractDetailModel();
                detailModel.setIndex(0);
                detailModel.setPayState(modelInSub.getDeposit_status());
                detailModel.setUnPayPrice(UnitUtils.cent2Yen(modelInSub.getDeposit_price()));
                // Zero fees become an empty string, while the deposit row's unpaid and real prices
                // are always formatted, so a 0 still shows a value for them.
                detailModel.setRentFee(modelInSub.getDeposit_price() == 0 ? "" : UnitUtils.cent2Yen(modelInSub.getDeposit_price()));
                detailModel.setChannelFee(modelInSub.getDeposit_channel_price() == 0 ? "" : UnitUtils.cent2Yen(modelInSub.getDeposit_channel_price()));
                detailModel.setRealPayPrice(UnitUtils.cent2Yen(modelInSub.getDeposit_real_price()));
                if (!TextUtils.isEmpty(modelInSub.getDeposit_real_pay_date())) {
                    // Characters 5 to 9 are kept, so a string laid out as yyyy-MM-dd gives MM-dd
                    // before SystemUtils.change is applied.
                    detailModel.setRealPayData(SystemUtils.change(modelInSub.getDeposit_real_pay_date().substring(5, 10)));
                }
                if (!TextUtils.isEmpty(modelInSub.getDeposit_pay_date())) {
                    detailModel.setPayDate(SystemUtils.change(modelInSub.getDeposit_pay_date().substring(5, 10)));
                }
                arrayList.add(detailModel);
            }

            // Sub-payment rows follow in the order the parser returns them, each keeping its own
            // index.
            for (SubPayModel payModel : subPayModels) {
                ContractDetailModel detailModel = new ContractDetailModel();
                detailModel.setIndex(payModel.getIndex());
                detailModel.setPayState(payModel.getPay_state());
                // The due date must be at least 10 characters long, or substring throws. The real
                // pay date is checked for empty first, like the deposit dates.
                detailModel.setPayDate(SystemUtils.change(payModel.getPay_date().substring(5, 10)));
                if (!TextUtils.isEmpty(payModel.getReal_pay_date())) {
                    detailModel.setRealPayData(SystemUtils.change(payModel.getReal_pay_date().substring(5, 10)));
                }
                // The unpaid amount is taken from the model's preformatted string instead of being
                // passed through cent2Yen.
                detailModel.setUnPayPrice(payModel.getUnpay_priceStr());
                detailModel.setRealPayPrice(UnitUtils.cent2Yen(payModel.getReal_pay_price()));
                detailModel.setRentFee(UnitUtils.cent2Yen(payModel.getBase_price()));
                detailModel.setServiceFee(payModel.getService_fee() == 0 ? "" : UnitUtils.cent2Yen(payModel.getService_fee()));
                detailModel.setOverDueFine(payModel.getLate_fees() == 0 ? "" : UnitUtils.cent2Yen(payModel.getLate_fees()));
                detailModel.setChannelFee(payModel.getPayment_channel_income() == 0 ? "" : UnitUtils.cent2Yen(payModel.getPayment_channel_income()));
                // A non-zero voucher is shown as a deduction with a leading minus sign; for
                // example, 500 becomes "-" followed by cent2Yen(500).
                detailModel.setVoucherFee(payModel.getVoucher_price() == 0 ? "" : "-" + UnitUtils.cent2Yen(payModel.getVoucher_price()));
                arrayList.add(detailModel);
            }

            mLoadView.clearLoadingLayout();
            mRecyclerView.setVisibility(View.VISIBLE);
            // An empty result leaves the adapter's data untouched and only shows a toast, though
            // the list view is still made visible.
            if (arrayList.size() > 0) {
                detailAdapterInPer.setDataResource(arrayList);
                detailAdapterInPer.notifyDataSetChanged();
            } else {
                ToastTools.showToast("没有合同");
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 网络请求当前合同的 子支付实体 列表
     *
     * @param payModel 主支付实体
     */
    private void requestSubPayData(PayModel payModel) {
        // The list stays hidden while loading. Only the success callback makes it visible again,
        // so after a failure it stays hidden behind the fail layout.
        mRecyclerView.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // Both identifiers are turned into strings by concatenation before being added as
        // parameters.
        params.addParameter("contract_id", "" + payModel.getContract_id());
        params.addParameter("contract_no", "" + payModel.getContract_no());
        hfqHttp.post("https://api.payments.example/c/pay/api/listsubpay/", params, subPayCallBack);
    }

    public void setPayModel(PayModel payModel) {
        this.mPayModel = payModel;
    }

    public void setConDetailButtonListener(ConDetailButtonListener conDetailButtonListener) {
        mConDetailButtonListener = conDetailButtonListener;
    }

    public interface ConDetailButtonListener {
        void BackClicked();
    }
}
