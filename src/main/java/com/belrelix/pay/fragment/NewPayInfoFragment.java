/*
 * Shows one lease payment card: a round progress bar, the amount due, address, lease dates and
 * notice labels, all driven by one PayModel. onCreate restores the model and sets the breach flag.
 * onCreateView sets the deposit flag, computes the progress targets and shows the notice rows.
 * onActivityCreated fills the text fields, and each onResume restarts the progress animation from
 * zero. The contract status chooses which text is shown and which progress target the bar moves
 * to.
 */
package com.belrelix.pay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.TipsDialog;
import com.belrelix.pay.utils.UnitUtils;
import com.belrelix.pay.widget.RoundProgressBar;

public class NewPayInfoFragment extends Fragment {

	private TextView currentRepaymentAmountTv;
	private TextView adressTv;
	private TextView payInfoDateTv;
	private TextView paidTv;
	/**
	 * Comes from the one-argument constructor on first creation; after recreation, onCreate reads
	 * it from the saved state.
	 */
	private PayModel mPayModel;
	/**
	 * Counter the animation thread advances; startAnim resets it to 0 each time it runs.
	 */
	private int progress = 0;
	/**
	 * Target for the repayment bar: 0 while a deposit is pending, otherwise the share of periods
	 * already completed.
	 */
	private int real_progress = 0;
	/**
	 * Target for contract statuses other than 0, 3, 5 and 7, scaled against 6.
	 */
	private int shen_progress=0;

	/**
	 * Set in onCreateView when a positive deposit with status "0" or "1" exists and the contract
	 * status is neither 7 nor 8.
	 */
	private boolean DISPLAYBOND = false;
	/**
	 * Set in onCreate when renege status is "1" and the contract status is neither 7 nor 8.
	 */
	private boolean DISPLAYBREACH = false;
	private TextView tv_bondLabel;
	private RelativeLayout rl_tips;
	private RelativeLayout rl_repayment;
	private TextView tv_tipsLabel;
	private Activity instance;

	public NewPayInfoFragment() {

	}

	private RoundProgressBar progressBar;
	private TextView tv_number;

	@SuppressLint("ValidFragment")
	public NewPayInfoFragment(PayModel payModel) {
		this.mPayModel = payModel;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		// mPayModel is read from the bundle before the checks below dereference it.
		if (savedInstanceState != null) {
			mPayModel = (PayModel) savedInstanceState.getSerializable("payModel");
		}
		if (mPayModel.getRenege_status().equals("1")&&mPayModel.getContract_status()!=8&&mPayModel.getContract_status()!=7) {
			DISPLAYBREACH=true;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_new_payinfo_layout, null);
		progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		rl_tips = (RelativeLayout) view.findViewById(R.id.rl_tips);
		rl_repayment = (RelativeLayout) view.findViewById(R.id.rl_repayment);
		tv_tipsLabel = (TextView) view.findViewById(R.id.tv_tipsLabel);
		tv_bondLabel = (TextView) view.findViewById(R.id.tv_bondLabel);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		// The deposit price is parsed only after the existence and status checks pass.
		if (mPayModel.getDeposit_exist().equals("1")) {
			if (mPayModel.getDeposit_status().equals("0")||mPayModel.getDeposit_status().equals("1")) {
				double deposit_price = Double.parseDouble(mPayModel.getDeposit_price());
				if (deposit_price>0) {
					if (mPayModel.getContract_status()!=7&&mPayModel.getContract_status()!=8) {
						DISPLAYBOND = true;
					}
				}
			}
		}
		
		if (DISPLAYBOND) {
			//获得保证金进度条走的位置
			real_progress = 0;
		}else {
			// The cast to float avoids integer division. For example, index 3 of 6 periods gives
			// 2/6*100 = 33.3, truncated to 33.
			int real_pro = (int) ((float)(mPayModel.getIndex()-1)/mPayModel.getSubpay_count()*100);
			//保证期没开始后面期数进度条走的位置
			real_progress =real_pro;
		}
		//审批的进度条的位置
		shen_progress = (int) ((float)(mPayModel.getContract_status()/6f)*100);
		handleBondDisplay();
		// This runs after handleBondDisplay, so when both flags are set, the breach click listener
		// replaces the deposit listener on the same tips row.
		handleBreachDisplay();
		currentRepaymentAmountTv = (TextView) view.findViewById(R.id.current_repayment_amount_tv);
		adressTv = (TextView) view.findViewById(R.id.adress_tv);
		payInfoDateTv = (TextView) view.findViewById(R.id.pay_info_date);
		paidTv = (TextView) view.findViewById(R.id.paid_tv);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because the views are looked up in onCreateView, which has already returned.
		setData();

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("payModel", mPayModel);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the bar restarts from zero each time the fragment returns to
		// the foreground.
		startAnim();
	}
	private void handleBondDisplay() {
		// Hides the repayment row and shows the tips row; a tap opens TipsDialog with its default
		// setting.
		if (DISPLAYBOND) {
			rl_repayment.setVisibility(View.GONE);
			rl_tips.setVisibility(View.VISIBLE);
			tv_bondLabel.setVisibility(View.VISIBLE);
			rl_tips.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TipsDialog tipsDialog = new TipsDialog(instance);
					tipsDialog.show();
				}
			});
		}
	}

	private void handleBreachDisplay() {
		if (DISPLAYBREACH) {
			tv_tipsLabel.setText("违约处理中");
			rl_tips.setVisibility(View.VISIBLE);
			rl_tips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TipsDialog tipsDialog = new TipsDialog(instance);
					// Passes false so the dialog is not set to its deposit mode.
					tipsDialog.setISBOND(false);
					tipsDialog.show();
				}
			});
		}
	}
	/**
	 * 设置数据
	 * 
	 */
	private void setData() {
		if (null != mPayModel) {
			// These statuses hide the repayment row; the branches below still set the other texts.
			if (mPayModel.getContract_status() ==1||mPayModel.getContract_status() ==2||mPayModel.getContract_status() ==4||mPayModel.getContract_status() ==5||mPayModel.getContract_status() ==7) {
				rl_repayment.setVisibility(View.GONE);
			}
			// Statuses 0 and 3 show payment figures, and every other status shows the contract
			// description instead.
			if (mPayModel.getContract_status() ==3||mPayModel.getContract_status() ==0){
				
				adressTv.setText(mPayModel.getAddress());
				if (mPayModel.getStatus() == 1) {// 还款完成
					currentRepaymentAmountTv.setText(R.string.btn_pay_complete);
					rl_repayment.setVisibility(View.GONE);
					tv_bondLabel.setText("共 "+mPayModel.getSubpay_count()+" 期");
					tv_bondLabel.setVisibility(View.VISIBLE);
					String start_date = mPayModel.getLease_begin();
					String end_date = mPayModel.getLease_end();
					payInfoDateTv.setText(String.format(getString(R.string.pay_info_date_new),  SystemUtils.change(start_date),  SystemUtils.change(end_date)));
				} else {
					if (DISPLAYBOND) {
						double deposit_price = Double.parseDouble(mPayModel.getDeposit_price());
						currentRepaymentAmountTv.setText(UnitUtils.cent2Yen(deposit_price));
					}else {
						currentRepaymentAmountTv.setText(mPayModel.getUnpay_priceStr());
						tv_number.setText(""+mPayModel.getIndex());
						int paidPrice = mPayModel.getPrice()-mPayModel.getUnpay_price();
						// The paid line appears only for a partial payment. With price 3000 and
						// unpaid 1000, paid is 2000 and it is shown; with nothing paid, paid is 0
						// and it stays hidden.
						if (paidPrice<mPayModel.getPrice()&&paidPrice>0) {
							paidTv.setVisibility(View.VISIBLE);
							paidTv.setText(String.format(getString(R.string.paid_price), UnitUtils.cent2Yen(paidPrice)));
						}
					}
					
					String start_date = mPayModel.getLease_begin();
					String end_date = mPayModel.getLease_end();
					payInfoDateTv.setText(String.format(getString(R.string.pay_info_date_new),  SystemUtils.change(start_date),  SystemUtils.change(end_date)));
				}
			}else {
				currentRepaymentAmountTv.setText(mPayModel.getContract_des());
				adressTv.setText(mPayModel.getAddress());
				// Statuses 4 and 5 show the description in the hint colour; status 4 also hides
				// the date line.
				if (mPayModel.getContract_status() ==4||mPayModel.getContract_status() ==5) {
					currentRepaymentAmountTv.setTextColor(getResources().getColor(R.color.hint_text));
				}
				if (mPayModel.getContract_status() ==4) {
					payInfoDateTv.setVisibility(View.GONE);
				}
				if (mPayModel.getContract_status() ==5) {
					payInfoDateTv.setText("感谢您对示例平台的支持，很遗憾您的合同已被拒绝");
					payInfoDateTv.setTextColor(getResources().getColor(R.color.hint_info));
				}else if (mPayModel.getContract_status() ==2) {
					payInfoDateTv.setVisibility(View.GONE);
				}
				else {
					String start_date = mPayModel.getLease_begin();
					String end_date = mPayModel.getLease_end();
					payInfoDateTv.setText(String.format(getString(R.string.pay_info_date_new),  SystemUtils.change(start_date),  SystemUtils.change(end_date)));
				}
			}
		}
	}

	/** 
	 * A simple algorithm to calculate the progress.
	 */
	public void startAnim() {
		//没流程和流程结束只代表保证走完了进度条开开始进度走的位置
		if (mPayModel.getContract_status() ==3||mPayModel.getContract_status() ==0){
			// A finished repayment fills the bar from 0 to 100, one step every 10 ms, so it takes
			// about one second.
			if (mPayModel.getStatus()==1) {
				progress = 0;
				new Thread(new Runnable() {
					public void run() {
						while (progress <= 100) {
							progressBar.setProgress(progress);
							progress++;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}else {
				progress = 0;
				new Thread(new Runnable() {
					public void run() {
						// The counter is incremented before setProgress, so the first value drawn
						// is 1, not 0.
						while (progress <= real_progress) {
							progress++;
							progressBar.setProgress(progress);
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}else if (mPayModel.getContract_status() ==5) {
			progressBar.setProgress(0);
		}else if (mPayModel.getContract_status() ==7) {
			progressBar.setProgress(0);
		}
		else {
			// Statuses not handled above animate toward shen_progress, computed in onCreateView.
			progress = 0;
			new Thread(new Runnable() {
				public void run() {
					while (progress <= shen_progress) {
						progressBar.setProgress(progress);
						progress++;
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
}
