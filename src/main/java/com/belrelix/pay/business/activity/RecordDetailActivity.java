/*
 * Shows the details of one loan record, identified by a contract number. toIntent passes the
 * number as an extra, and onCreate binds every view before initData reads it and calls
 * reqRequiredDetail. That method asks the gateway for the history path of that contract. A JSON
 * reply is parsed by JsonUtils into a BorrowDetailModel, and setDetailData turns its status code
 * into a label and section visibility, then fills in the amounts and dates. A failure replaces the
 * content with the LoadViewUtils fail layout, whose click listener reruns the same request.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.model.BorrowDetailModel;
import com.belrelix.pay.business.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class RecordDetailActivity extends BaseActivity implements View.OnClickListener{
    /**还款记录详情页面ACtion命名*/
    public static final String CONTRACT_NO_ACTION = "contract_no";
    private TextView tvState;
    private TextView tvBorrowCount;
    private TextView tvAuditTime;
    private TextView tvTitle;
    private TextView tvAccord;
    private TextView tvRepaymentMoney;
    private TextView tvAuditTimeLeft;
    private TextView tvAuditDateLeft;
    private TextView tvRepaymentTime;
    private TextView tvRepaymentFine;
    private TextView tvPunishFine;
    private TextView tvOverdueFine;
    private TextView tvMoneySum;
    private TextView tvAuditDate;
    private TextView tvLateRepaymentDate;
    private LinearLayout llRootView;
    private LinearLayout llBottom;
    private LinearLayout llAccord;
    /**
     * Manages the loading and failure overlay inside ll_load; its retry listener calls
     * reqRequiredDetail again.
     */
    private LoadViewUtils mLoadView;

    private String mContract_no;

    /**
     * The contract number is passed through unchanged and later appended to the request path.
     */
    public static void toIntent(Context context,String contract_no){
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra(CONTRACT_NO_ACTION, contract_no);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        initView();
        // initView goes first because the request callbacks touch mLoadView and llRootView.
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("借款详情");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnDetail = (Button) findViewById(R.id.edit_btn);
        // INVISIBLE rather than GONE hides the button while keeping its space in the header.
        btnDetail.setVisibility(View.INVISIBLE);

        tvState = (TextView) findViewById(R.id.tv_state);
        tvBorrowCount = (TextView) findViewById(R.id.tv_borrow_count);
        tvAuditTime = (TextView) findViewById(R.id.tv_audit_time);
        tvAuditTimeLeft = (TextView) findViewById(R.id.tv_audit_time_left);
        tvAuditDate = (TextView) findViewById(R.id.tv_audit_date);
        tvAuditDateLeft = (TextView) findViewById(R.id.tv_audit_date_left);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llAccord = (LinearLayout) findViewById(R.id.ll_accord);
        tvAccord = (TextView) findViewById(R.id.tv_Accord);
        tvRepaymentMoney = (TextView) findViewById(R.id.tv_repaymentmoney);
        //计划还款时间
        tvRepaymentTime = (TextView) findViewById(R.id.tv_repayment_time);
        //手续费
        tvRepaymentFine = (TextView) findViewById(R.id.tv_repayment_fine);
        //罚息
        tvPunishFine = (TextView) findViewById(R.id.tv_punish_fine);
        //逾期费
        tvOverdueFine = (TextView) findViewById(R.id.tv_overdue_fine);
        //应还总额
        tvMoneySum = (TextView) findViewById(R.id.tv_money_sum);
        llRootView = (LinearLayout) findViewById(R.id.ll_rootView);

        tvLateRepaymentDate = (TextView) findViewById(R.id.tv_later_repayment_date);


        // Clicking the fail layout reruns reqRequiredDetail with the same mContract_no.
        mLoadView = new LoadViewUtils(this, (LinearLayout) findViewById(R.id.ll_load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqRequiredDetail();
            }
        });
    }

    private void initData() {
        // This is read before the request, because reqRequiredDetail builds its path from it.
        mContract_no = getIntent().getStringExtra(CONTRACT_NO_ACTION);
        reqRequiredDetail();
    }


    /**
     * /v1/api/loan/history/:contract_no
     */
    private void reqRequiredDetail() {
        HfqParams params = new HfqParams();
        // For example, contract "A100" gives "/v1/api/loan/history/A100", which is sent as api_url
        // to the single gateway address.
        params.addParameter("api_url","/v1/api/loan/history/"+mContract_no);
        hfqHttp.get("https://gateway.lender.example/c/pdl",params,new HfqRequestCallBack(){
            @Override
            public void onCallSuccess(JSONObject con) {
                super.onCallSuccess(con);
                // Loading is cleared even when con is null; in that case llRootView keeps its
                // current visibility and no field is filled.
                mLoadView.clearLoadingLayout();
                if (con != null) {
                    llRootView.setVisibility(View.VISIBLE);
                    BorrowDetailModel mModel = JsonUtils.parseBorrowDetail(con);
                    setDetailData(mModel);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                mLoadView.showFailLayout();
                // Hiding the root leaves only the fail layout; a later successful retry makes it
                // visible again.
                llRootView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns without changes on a null model. The status branches are tested in order, and each
     * one sets a single label.
     */
    private void setDetailData(BorrowDetailModel model){
        if(model == null){  return;  }
        int state = model.getContract_status();
        // For example, status 42 shows 还款中 and reveals both ll_accord and the bottom section,
        // while 43 also relabels that row and the repayment money title. A status that matches no
        // branch leaves tvState, llBottom and llAccord as they already were, and llAccord is only
        // ever made visible, never hidden, here.
        if (state == 33 || state == 41) {
            tvState.setText("待还款");
            llBottom.setVisibility(View.VISIBLE);
        } else if (state == 46) {
            tvState.setText("已逾期");
            llBottom.setVisibility(View.VISIBLE);
        } else if (state == 42) {
            tvState.setText("还款中");
            llAccord.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.VISIBLE);
        } else if (state == 43) {
            tvState.setText("还款成功");
            llAccord.setVisibility(View.VISIBLE);
            tvAccord.setText("实际还款时间");
            tvRepaymentMoney.setText("累积已还款");
            llBottom.setVisibility(View.VISIBLE);
        } else if (state == 44) {
            tvState.setText("还款失败");
            llBottom.setVisibility(View.VISIBLE);
        } else if (state == 24 || state == 34) {
            tvState.setText("审核不通过");
            llBottom.setVisibility(View.GONE);
        } else if (state == 51) {
            tvState.setText("已撤销");
            llBottom.setVisibility(View.GONE);
        } else if (state == 22 || state == 23
                || state == 31 || state == 32) {
            tvState.setText("审核中");
            llBottom.setVisibility(View.GONE);
        }
        // These fields are filled after the status switch whatever the branch. For example,
        // loan_days 14 becomes "14天", and the dates are shown as the model's strings without
        // reformatting.
        tvAuditTime.setText(model.getLoan_days()+"天");
        tvAuditDate.setText(model.getApply_time());
        tvRepaymentTime.setText(model.getRepayment_day());

        // Every money field passes the model's value through UnitUtils.cent2Yen and appends 元, so
        // the model must hold amounts in the unit that method expects.
        tvRepaymentFine.setText(UnitUtils.cent2Yen(model.getTotal_interest()) + "元");
        tvPunishFine.setText(UnitUtils.cent2Yen(model.getPenalty_interest()) + "元");
        tvOverdueFine.setText(UnitUtils.cent2Yen(model.getService_amount()) + "元");
        tvMoneySum.setText(UnitUtils.cent2Yen(model.getTotal_need_repayment_amount()) + "元");
        tvBorrowCount.setText(UnitUtils.cent2Yen(model.getLoan_amount()) + "元");
        tvLateRepaymentDate.setText(model.getLast_repayment_day());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow is registered with this listener; any other id does nothing.
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
