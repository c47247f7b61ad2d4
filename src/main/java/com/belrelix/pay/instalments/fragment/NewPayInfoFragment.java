/*
 * Shows one instalment contract's payment card. onCreate restores the PayModel and decides whether
 * a lease-return notice applies. onCreateView binds the views, decides whether a deposit is shown
 * and computes the progress target. onActivityCreated fills the texts through setData, and
 * onResume animates the round progress bar through startAnim. The DISPLAYBOND and DISPLAYBREACH
 * flags and the shared tips panel rl_tips carry decisions from the earlier steps to the later
 * ones, so setData and startAnim rely on onCreate and onCreateView having run first; contract
 * status 0 or 3 selects the repayment layout and the other statuses show the contract description.
 */
package com.belrelix.pay.instalments.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.RoundProgressBar;
import com.belrelix.pay.R;
import com.belrelix.pay.instalments.activity.ContractWrapperActivity;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.utils.TipsDialog;
import com.umeng.analytics.MobclickAgent;

public class NewPayInfoFragment extends Fragment {

    private PayModel mPayModel;
    private RoundProgressBar progressBar;
    private TextView currentRepaymentAmountTv;
    private TextView adressTv;
    private TextView payInfoDateTv;
    /**
     * Animation counter for the progress bar; startAnim resets it to 0 and a background thread
     * then raises it step by step.
     */
    private int progress = 0;
    /**
     * Target percentage for the unpaid-state animation: the share of instalments before the
     * current one, or 0 while a deposit is shown.
     */
    private int real_progress = 0;
    private int shen_progress = 0;
    private RelativeLayout rl_tips, rl_refuse, rl_repayment;
    private ImageView ivNoticeDot;
    private TextView tv_tipsLabel;
    private TextView tv_bondLabel;
    private TextView tv_number;
    private TextView paidTv;
    private TextView tv_firstRefuse, tv_secondRefuse;
    private Activity instance;
    private boolean DISPLAYBOND = false; // 展示保证金
    private boolean DISPLAYBREACH = false; // 展示退租
    
    public NewPayInfoFragment() {
        super();
    }
    
    /**
     * The framework recreates fragments through the no-arg constructor, so after recreation the
     * model comes back only through the "payModel" entry written in onSaveInstanceState and read
     * in onCreate.
     */
    @SuppressLint("ValidFragment")
    public NewPayInfoFragment(PayModel payModel) {
        super();
        mPayModel = payModel;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getActivity();
        // A fresh instance built with the PayModel constructor has no saved state and keeps the
        // model it was given.
        if (savedInstanceState != null) {
            mPayModel = (PayModel) savedInstanceState
                    .getSerializable("payModel");
        }
        // Lease-return notice applies when the renege status is "1" and the contract status is
        // neither 7 nor 8; equals is called on the renege status, so the model must supply a
        // non-null value.
        if (mPayModel.getRenege_status().equals("1")
                && mPayModel.getContract_status() != 8
                && mPayModel.getContract_status() != 7)
        {
            DISPLAYBREACH = true;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_payinfo_layout, null);
        ivNoticeDot = (ImageView) view.findViewById(R.id.iv_notice_dot);
        progressBar = (RoundProgressBar) view
                .findViewById(R.id.roundProgressBar);
        rl_tips = (RelativeLayout) view.findViewById(R.id.rl_tips);
        rl_repayment = (RelativeLayout) view.findViewById(R.id.rl_repayment);
        rl_refuse = (RelativeLayout) view.findViewById(R.id.rl_refuse);
        // Defaults before any status logic: repayment row visible, refusal panel hidden;
        // handleBondDisplay and setData may hide the repayment row, and status 5 swaps the two
        // panels.
        rl_repayment.setVisibility(View.VISIBLE);
        rl_refuse.setVisibility(View.INVISIBLE);
        tv_tipsLabel = (TextView) view.findViewById(R.id.tv_tipsLabel);
        tv_bondLabel = (TextView) view.findViewById(R.id.tv_bondLabel);
        tv_number = (TextView) view.findViewById(R.id.tv_number);

        tv_firstRefuse = (TextView) view.findViewById(R.id.tv_firstRefuse);
        tv_secondRefuse = (TextView) view.findViewById(R.id.tv_secondRefuse);
        // 需要显示保证金的条件:1. 包含保证金，2.状态是：待审核、等待支付，3.押金大于0,4.合同待签署、初审通过、来自还款单
        // 展示保证金的时间节点： 待审核、等待支付
        if (mPayModel.getDeposit_exist().equals("1")
                && (mPayModel.getDeposit_status().equals("0") || mPayModel
                        .getDeposit_status().equals("1"))
                && Double.parseDouble(mPayModel.getDeposit_price()) > 0) {
            // Besides the deposit checks above, the contract status must be 2, 3 or 8.
            if (mPayModel.getContract_status() == 2 || mPayModel.getContract_status() == 3 || mPayModel.getContract_status() == 8)
            {
                DISPLAYBOND = true;
            }
        }
        if (DISPLAYBOND) {
            real_progress = 0;
        }
        else {
            // Worked example: index 3 of 12 instalments gives (3 - 1) / 12 * 100 = 16.67,
            // truncated to 16, so the current instalment does not count toward the ring.
            real_progress = (int) ((float) (mPayModel.getIndex() - 1)
                    / (float) mPayModel.getSubpay_count() * 100);
        }
        // Contract status scaled to a percentage of 6, for example status 3 gives 50.
        shen_progress = (int) ((float) mPayModel.getContract_status() / 6f * 100);
        // Bond handling runs before breach handling, so when both flags are set the breach
        // listener replaces the bond listener on rl_tips, while the bond label stays visible.
        handleBondDisplay();
        handleBreachDisplay();
        
        currentRepaymentAmountTv = (TextView) view
                .findViewById(R.id.current_repayment_amount_tv);
        currentRepaymentAmountTv.setVisibility(View.VISIBLE);
        adressTv = (TextView) view.findViewById(R.id.adress_tv);
        payInfoDateTv = (TextView) view.findViewById(R.id.pay_info_date);
        paidTv = (TextView) view.findViewById(R.id.paid_tv);
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // setData writes into views found in onCreateView, so it runs here, after the view
        // hierarchy exists.
        setData();
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("NewPayInfoFragment");
        super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads back after recreation.
        outState.putSerializable("payModel", mPayModel);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewPayInfoFragment");
        // Runs on every resume, so the ring replays from 0 each time the page comes back to the
        // front.
        startAnim();
    }
    
    /**
     * Swaps the repayment row for the tips panel and shows the bond label; a tap logs an event
     * through EventUtils.conBond and opens a TipsDialog.
     */
    private void handleBondDisplay() {
        if (DISPLAYBOND) {
            rl_repayment.setVisibility(View.GONE);
            rl_tips.setVisibility(View.VISIBLE);
            tv_bondLabel.setVisibility(View.VISIBLE);
            rl_tips.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    EventUtils.conBond(getActivity());
                    // 押金展示页面
                    TipsDialog tipsDialog = new TipsDialog(instance);
                    tipsDialog.show();
                }
            });
        }
    }
    
    /**
     * Turns the tips panel into a lease-return notice with its own colour and icon; a tap opens
     * ContractWrapperActivity for this contract.
     */
    private void handleBreachDisplay() {
        if (DISPLAYBREACH) {
            tv_tipsLabel.setText("退租办理中");
            tv_tipsLabel.setTextColor(getResources().getColor(
                    R.color.between_time));
            ivNoticeDot.setImageDrawable(getResources().getDrawable(
                    R.drawable.exclamation_mark));
            rl_tips.setVisibility(View.VISIBLE);
            rl_tips.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到退租营业详情
                    Intent intent = new Intent(getActivity(),
                            ContractWrapperActivity.class);
                    // The extra key "paymodel" differs in case from the saved-state key
                    // "payModel"; the receiving activity must read this spelling.
                    intent.putExtra("paymodel", mPayModel);
                    startActivity(intent);
                }
            });
        }
    }
    
    /**
     * Chooses texts by contract status: 0 or 3 show the repayment or completed view, 5 shows the
     * refusal panel, 2 shows dates and possibly the deposit, and the rest show the contract
     * description with lease dates.
     */
    private void setData() {
        if (mPayModel != null) {
            // Statuses 1, 2, 4, 5 and 7 never show the repayment row; 0, 3 and 8 keep whatever
            // onCreateView left.
            if (mPayModel.getContract_status() == 1 || mPayModel.getContract_status() == 2 || mPayModel.getContract_status() == 4 || mPayModel.getContract_status() == 5 || mPayModel.getContract_status() == 7)
            {
                rl_repayment.setVisibility(View.GONE);
            }
            
            if (mPayModel.getContract_status() == 3 || mPayModel.getContract_status() == 0)
            {
                adressTv.setText(mPayModel.getAddress());
                // A status of 1 is handled as fully paid: completion text, the total instalment
                // count such as "共 12 期" in the bond label, and the lease period.
                if (mPayModel.getStatus() == 1) {
                    currentRepaymentAmountTv
                            .setText(R.string.btn_pay_complete);
                    rl_repayment.setVisibility(View.GONE);
                    tv_bondLabel
                            .setText("共 " + mPayModel.getSubpay_count() + " 期");
                    tv_bondLabel.setVisibility(View.VISIBLE);
                    String lease_begin = mPayModel.getLease_begin();
                    String lease_end = mPayModel.getLease_end();
                    payInfoDateTv.setText(String.format(
                            getString(R.string.pay_info_date_new),
                            SystemUtils.change(lease_begin),
                            SystemUtils.change(lease_end)));
                }
                else {
                    if (DISPLAYBOND) {
                        currentRepaymentAmountTv.setText(UnitUtils
                                .cent2Yen(Double.parseDouble(mPayModel
                                        .getDeposit_price())));
                    }
                    else {
                        currentRepaymentAmountTv.setText(mPayModel
                                .getUnpay_priceStr());
                        // An unpaid amount containing a minus sign is handled as an overpayment:
                        // the amount text becomes "0.01" and the tips panel switches to the
                        // repeat-payment notice.
                        if (mPayModel.getUnpay_priceStr().contains("-")) {
                            // 重复还款展示
                            currentRepaymentAmountTv.setText("0.01");
                            showRepeatPay();
                        }
                        tv_number.setText("" + mPayModel.getIndex());
                        
                        // Example: price 10000 and unpaid 4000 give 6000 paid, which is shown; a
                        // paid amount of 0 or of the full price keeps the label hidden, so only
                        // partly paid instalments show it.
                        int paidPrice = mPayModel.getPrice()
                                - mPayModel.getUnpay_price();
                        if (paidPrice < mPayModel.getPrice() && paidPrice > 0) {
                            paidTv.setVisibility(View.VISIBLE);
                            paidTv.setText(String.format(
                                    getString(R.string.paid_price),
                                    UnitUtils.cent2Yen(paidPrice)));
                        }
                    }
                    String lease_begin = mPayModel.getLease_begin();
                    String lease_end = mPayModel.getLease_end();
                    payInfoDateTv.setText(String.format(
                            getString(R.string.pay_info_date_new),
                            SystemUtils.change(lease_begin),
                            SystemUtils.change(lease_end)));
                    
                }
                
            }
            else {
                
                // Outside statuses 0 and 3 the amount area shows the contract description text
                // instead of a price.
                currentRepaymentAmountTv.setText(mPayModel.getContract_des());
                adressTv.setText(mPayModel.getAddress());
                if (mPayModel.getContract_status() == 4
                        || mPayModel.getContract_status() == 5) {
                    currentRepaymentAmountTv.setTextColor(getResources()
                            .getColor(R.color.hint_text));
                    
                }
                
                if (mPayModel.getContract_status() == 4) {
                    payInfoDateTv.setVisibility(View.GONE);
                }
                
                if (mPayModel.getContract_status() == 5) {
                    String lease_begin = mPayModel.getLease_begin();
                    String lease_end = mPayModel.getLease_end();
                    if (!TextUtils.isEmpty(lease_begin)
                            && !TextUtils.isEmpty(lease_end)) {
                        payInfoDateTv
                                .setText(String
                                        .format(getString(R.string.pay_info_date_new),
                                                SystemUtils
                                                        .change(lease_begin),
                                                SystemUtils.change(lease_end)));
                    }
                    else {
                        payInfoDateTv.setVisibility(View.INVISIBLE);
                    }
                    rl_repayment.setVisibility(View.INVISIBLE);
                    rl_refuse.setVisibility(View.VISIBLE);
                    // The refund lines are replaced only when a deposit exists and its status is
                    // not "4"; otherwise the layout's own texts remain.
                    if (mPayModel.getDeposit_exist().equals("1")) {
                        if (!mPayModel.getDeposit_status().equals("4")) {
                            // 保证金实例化部分
                            tv_firstRefuse.setText("保证金将在七个工作日内退回");
                            tv_secondRefuse.setText("感谢您对示例平台的支持");
                        }
                    }
                    currentRepaymentAmountTv.setVisibility(View.INVISIBLE);
                }
                else if (mPayModel.getContract_status() == 2)
                {
                    String lease_begin = mPayModel.getLease_begin();
                    String lease_end = mPayModel.getLease_end();
                    if (!TextUtils.isEmpty(lease_begin)
                            && !TextUtils.isEmpty(lease_end)) {
                        payInfoDateTv.setVisibility(View.VISIBLE);
                        payInfoDateTv
                                .setText(String
                                        .format(getString(R.string.pay_info_date_new),
                                                SystemUtils
                                                        .change(lease_begin),
                                                SystemUtils.change(lease_end)));
                    }
                    else {
                        payInfoDateTv.setVisibility(View.GONE);
                    }
                    // With status 2 the deposit amount replaces the contract description when the
                    // deposit is shown.
                    if (DISPLAYBOND) {
                        currentRepaymentAmountTv.setText(UnitUtils
                                .cent2Yen(Double.parseDouble(mPayModel
                                        .getDeposit_price())));
                    }
                }
                else {
                    String lease_begin = mPayModel.getLease_begin();
                    String lease_end = mPayModel.getLease_end();
                    payInfoDateTv.setText(String.format(
                            getString(R.string.pay_info_date_new),
                            SystemUtils.change(lease_begin),
                            SystemUtils.change(lease_end)));
                }
            }
        }
        
    }
    
    /**
     * Reuses the tips panel; setData runs after onCreateView, so this listener replaces any bond
     * or breach listener set there.
     */
    private void showRepeatPay() {
        tv_tipsLabel.setText("重复还款");
        tv_tipsLabel.setTextColor(getResources().getColor(R.color.orange_text));
        ivNoticeDot.setImageDrawable(getResources().getDrawable(
                R.drawable.exclamation_mark));
        rl_tips.setVisibility(View.VISIBLE);
        rl_tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final View errorView = View.inflate(getActivity(),
                        R.layout.unrent_verfity_dialog, null);
                TextView tv_des = (TextView) errorView
                        .findViewById(R.id.tv_des);
                String des = "因支付结果延迟等原因已造成您本期重复还款，请您联系示例平台客服4000-000-000";
                StringUtils.setTextColor(des, "4000-000-000", Color.parseColor("#3DD1C1"),0, tv_des);
                Button btn_takeLater = (Button) errorView
                        .findViewById(R.id.btn_takeLater);
                // setCancle(false) means the dialog closes only through btn_takeLater.
                final DialogUtils errorDialog = new DialogUtils.Builder(
                        getActivity()).setView(errorView).setCancle(false)
                        .builed();
                errorDialog.show();
                btn_takeLater.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismissDialog(errorDialog);
                    }
                });
                tv_des.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String number = "4000000000";
                        // ACTION_CALL dials at once instead of opening the dialer, which on
                        // Android needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + number));
                        startActivity(intent);
                    }
                });
            }
        });
    }
    
    /**
     * Chooses the animation target from the contract and payment status; each path resets progress
     * before starting.
     */
    public void startAnim() {
        // 等待支付 显示进度条
        if (mPayModel.getContract_status() == 3 || mPayModel.getContract_status() == 0)
        {
            
            // Fully paid contracts fill the ring from 0 to 100: 101 steps of about 10 ms, roughly
            // one second.
            if (mPayModel.getStatus() == 1) {
                progress = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (progress <= 100) {
                            progressBar.setProgress(progress);
                            try {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            progress++;
                        }
                    }
                }).start();
                return;
            }
            // Unpaid instalments animate up to real_progress, for example 17 steps when the target
            // is 16.
            progress = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (progress <= real_progress) {
                        progressBar.setProgress(progress);
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progress++;
                    }
                }
            }).start();
        }
        else if (mPayModel.getContract_status() == 5)
        {
            // Statuses 5 and 7 set the ring to 0 directly, without starting a thread.
            progressBar.setProgress(0);
            return;
        }
        else if (mPayModel.getContract_status() == 7)
        {
            progressBar.setProgress(0);
            return;
        }
        else {
            // 合同待签署、初审审核、终审审核 都显示0
            progress = 0;
            // The loop body runs once, at progress 0, so these statuses end with an empty ring.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (progress <= 0) {
                        progressBar.setProgress(progress);
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progress++;
                    }
                }
            }).start();
        }
    }
}
