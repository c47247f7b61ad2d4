/*
 * Shows one contract's deposit and installment rows, lets the user open or download its electronic
 * contract files, and drives the view and modify flow for an early-termination request. The host
 * must call setPayModel and hideTitle before the fragment is attached. onActivityCreated builds
 * the adapter and applies the status-based hiding. Each onResume clears the shared row list and,
 * 200 ms later, runs runnable. That chains the installment request into the electronic-contract
 * request and, unless isOverContract is set, also asks for the termination progress. All requests
 * go through the single hfqHttp instance, and their callbacks write the fields that later clicks
 * read.
 */
package com.belrelix.pay.home.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.InternetUtil;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.SpaceItemDecoration;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.CheckPDFActivity;
import com.belrelix.pay.home.activity.UnrentApplyActivity;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.pay.home.adapter.ContractDetailAdapterInPer;
import com.belrelix.pay.home.model.ContractModel;
import com.belrelix.pay.home.model.SubPayModel;
import com.belrelix.pay.home.model.UnrentOpers;
import com.belrelix.pay.instalments.model.ContractDetailModel;
import com.belrelix.pay.instalments.model.DepositModelInSub;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.pdfdownload.FileDownloaderManager;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.downloadpf.pdfDownUtils;
import com.belrelix.pay.widget.FullyLinearLayoutManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Handles clicks on the progress panel's explanation row and its view/modify label through
 * onClick, while the back arrow and adapter events use their own anonymous listeners.
 */
public class MyContractDetailFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Created in onActivityCreated only when mPayModel is set, so every method that touches it
	 * assumes the pay model was supplied first.
	 */
	private ContractDetailAdapterInPer detailAdapterInPer;
	private LoadViewUtils mLoadView;
	private java.lang.String updateDesc;

	private RecyclerView mRecyclerView;
	private ImageView iv_back;
	private RelativeLayout rlTitle;
	private PayModel mPayModel;
	// 主的合同得名称
	private java.lang.String main_eleContract_name;
	// 主的合同的Url
	private java.lang.String main_eleContract_url;
	/**
	 * Electronic contract entries from the last contracts response, with the main contract
	 * appended last; checkElectricContract reverses this list in place.
	 */
	private ArrayList<ContractModel> contractModels;
	// 需要下载的合同
	private ArrayList<java.lang.String> needDownLoadPath;
	/**
	 * Created once in onActivityCreated and reused by every download batch, so its style and
	 * progress are reset in downloadTask before each show.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Posts and cancels the delayed refresh runnable; the same instance is needed so
	 * removeCallbacks in setUserVisibleHint and onDestroy can find the posted task.
	 */
	private Handler mHandler = new Handler();
	private HfqHttp hfqHttp = new HfqHttp();
	/**
	 * Rows shared by the deposit, installment and placeholder steps; onResume clears it so a
	 * refresh does not append a second copy.
	 */
	private ArrayList<ContractDetailModel> arrayList = new ArrayList<ContractDetailModel>();
	/**
	 * Used by the progress formula in onLoading to offset earlier files; downPdfContract sets it
	 * to 0 at the start of each batch.
	 */
	private int currentIndex = 0;
	/**
	 * Set true when a download starts and false on success or failure.
	 */
	private boolean ISDOWNLOADING = false;
	private boolean mIsPause = true;
	/**
	 * Stays false until a contracts response yields at least one entry; until then taps on the
	 * adapter's electronic-contract item do nothing.
	 */
	private boolean OBTAINEDCONTRACT = false;
	// 隐藏标题栏
	private boolean hideTitle = false;
	/**
	 * Limits the success toast to one per download batch; downloadTask sets it true, the first
	 * onSuccess clears it, and onFailure sets it back.
	 */
	private boolean isShowToast = true;
	private LinearLayout llIncludeContent;

	/**
	 * 提前退租进度
	 */
	private LinearLayout ll_withdrawal_schedule_first ;
	private TextView           tv_third_second;
	private TextView           tv_third_third;
	private TextView           tv_first_first ;
	private TextView           tv_first_second ;
	private TextView           tv_first_third ;
	private LinearLayout ll_withdrawal_schedule_second ;
	private ImageView          iv_second_first ;
	private View               line_2_1 ;
	private ImageView          iv_second_second ;
	private View               line_2_2 ;
	private View               line_2_3 ;
	private ImageView          iv_second_third ;
	private View               line_2_4 ;
	private LinearLayout ll_withdrawal_schedule_third ;
	private TextView           tv_apply_for_withdrawal ;
	private TextView           tv_check_or_modify_apply ;
	private LinearLayout       ll_rentApply ;
	// 为 true 时不再请求退租进度
	private boolean    isOverContract    = false;
	private ScrollView scrollView;

	/**
	 * Inflates the layout with a null parent, binds every progress-panel view, and wires the back
	 * arrow to the host listener, which may be null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycontractdetail, null);
		rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
		llIncludeContent = (LinearLayout) view.findViewById(R.id.ll_include_content);
		ll_withdrawal_schedule_first = (LinearLayout) view.findViewById(R.id.ll_withdrawal_schedule_first);
		tv_third_second = (TextView) view.findViewById(R.id.tv_third_second);
		tv_third_third = (TextView) view.findViewById(R.id.tv_third_third);
		tv_first_first = (TextView) view.findViewById(R.id.tv_first_first);
		tv_first_second = (TextView) view.findViewById(R.id.tv_first_second);
		tv_first_third = (TextView) view.findViewById(R.id.tv_first_third);
		ll_withdrawal_schedule_second = (LinearLayout) view.findViewById(R.id.ll_withdrawal_schedule_second);
		iv_second_first = (ImageView) view.findViewById(R.id.iv_second_first);
		line_2_1 = view.findViewById(R.id.line_2_1);
		iv_second_second = (ImageView) view.findViewById(R.id.iv_second_second);
		line_2_2 = view.findViewById(R.id.line_2_2);
		line_2_3 = view.findViewById(R.id.line_2_3);
		iv_second_third = (ImageView) view.findViewById(R.id.iv_second_third);
		line_2_4 = view.findViewById(R.id.line_2_4);
		ll_withdrawal_schedule_third = (LinearLayout) view.findViewById(R.id.ll_withdrawal_schedule_third);
		tv_apply_for_withdrawal = (TextView) view.findViewById(R.id.tv_apply_for_withdrawal);
		tv_check_or_modify_apply = (TextView) view.findViewById(R.id.tv_check_or_modify_apply);
		tv_check_or_modify_apply.setOnClickListener(this);
		ll_rentApply = (LinearLayout) view.findViewById(R.id.ll_rentApply);
		ll_rentApply.setOnClickListener(this);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerView);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConDetailButtonListener != null) {
					mConDetailButtonListener.BackClicked();
				}
			}
		});
		// Nested scrolling is off because the list sits inside scrollView, which does the
		// scrolling.
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.setLayoutManager(
				new FullyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		// Converts 12 dp and 7 dp to pixels for the item spacing; at a display density of 2.0
		// these become 24 px and 14 px.
		mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				12,
				getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						7,
						getResources().getDisplayMetrics())));
		// The retry action on the failure layout re-sends the installment request for the same
		// mPayModel.
		mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(
				R.id.loading_layout), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestSubPayData(mPayModel);
			}
		});
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a pay model there is nothing to show, so the adapter, progress dialog and title
		// state are left unset.
		if (mPayModel == null)
		{
			return;
		}

		detailAdapterInPer = new ContractDetailAdapterInPer(getActivity());
		detailAdapterInPer.setIsSubleted(mPayModel.getIs_subleted());
		detailAdapterInPer.setContractState(mPayModel.getContract_status());
		detailAdapterInPer.setOnElectronicConListener(new ContractDetailAdapterInPer
				                                              .OnElectronicConListener() {
			@Override
			public void electronicConClicked() {
				// Ignores taps until the contracts response has produced entries, so
				// checkElectricContract never runs on an empty or stale list.
				if (OBTAINEDCONTRACT)
				{
					checkElectricContract();
				}
			}
		});

		// Before the termination dialog opens, the server is asked whether a request is allowed;
		// verfityCallback decides what the user sees.
		detailAdapterInPer.setUnRentClickListener(new ContractDetailAdapterInPer.onUnRentClickListener() {
			@Override
			public void unRentOnClick() {
				requestVerfiy();
			}
		});

		progressDialog = new ProgressDialog(getActivity());
		mRecyclerView.setAdapter(detailAdapterInPer);
		// Replaces the list created at field initialization; onResume clears this one before each
		// refresh.
		arrayList = new ArrayList<>();
		hideProgressLayoutAndBottomButton(mPayModel);

		// hideTitle must have been called before this point; a later call has no effect on the
		// title bar.
		if (hideTitle)
		{
			rlTitle.setVisibility(View.GONE);
		}
	}

	// 根据合同状态隐藏退租进度和底部按钮
	private void hideProgressLayoutAndBottomButton(PayModel payModel) {
		// Either branch hides the adapter's bottom button and the progress panel, and sets
		// isOverContract so the refresh runnable stops asking for termination progress. The first
		// branch needs contract status 3 with a nonzero pay status; the second needs status 7 or
		// 8.
		if (payModel.getContract_status() == 3 && payModel.getPay_status() != 0)
		{
			hideBottomButton();
			llIncludeContent.setVisibility(View.GONE);
			isOverContract = true;
		}
		if (payModel.getContract_status() == 7 || payModel.getContract_status() == 8) {
			hideBottomButton();
			llIncludeContent.setVisibility(View.GONE);
			isOverContract = true;
		}
	}

	/**
	 * Sends the contract number, prepay date and installment index (as a string) to the
	 * apply-condition endpoint.
	 */
	private void requestVerfiy() {
		HfqParams params = new HfqParams();
		params.addParameter("contract_no",mPayModel.getContract_no());
		params.addParameter("pay_date",mPayModel.getPrepay_date());
		params.addParameter("pay_index","" + mPayModel.getIndex());
		hfqHttp.post("https://www.rentpay.example/c/refund/api/applycondition/",params,verfityCallback);
	}

	/**
	 * On success the confirmation dialog opens. On a business error, a dialog opens only for the
	 * three listed codes.
	 */
	private RequestCallBack verfityCallback = new HfqRequestCallBack(){
		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
            showUnrentDialog();
		}

		@Override
		public void onFailure(HttpException e, java.lang.String arg2) {
			super.onFailure(e, arg2);
		}

		// The dialog view is built for every error code, but show runs only in the two matching
		// branches, so any other code produces no dialog.
		@Override
		public void onCallFailure(java.lang.String errorCode, java.lang.String errorMsg) {
			View dialog = View.inflate(getActivity(), R.layout.unrent_verfity_dialog, null);
			TextView tv_des = (TextView) dialog.findViewById(R.id.tv_des);
			Button btn_takeLater = (Button) dialog.findViewById(R.id.btn_takeLater);
			final DialogUtils errorDialog = new DialogUtils.Builder(getActivity()).setView(dialog).setCancle(false).builed();
			// For this code, the message is drawn through StringUtils.setTextColor with an orange
			// color and the offset 58 before it is shown.
			if ("01320057".equals(errorCode)) {
				StringUtils.setTextColor(errorMsg, Color.parseColor("#FF6600"), 58, tv_des);
				errorDialog.show();
			} else if ("01320056".equals(errorCode) || "01320055".equals(errorCode)) {
				tv_des.setText(errorMsg);
				errorDialog.show();
			}
			// The listener is attached even when the dialog is never shown; it only dismisses the
			// dialog.
			btn_takeLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					errorDialog.dismissDialog(errorDialog);
				}
			});
		}
	};

	/**
	 * Cancel just closes the dialog; confirm closes it and opens the apply screen in new-request
	 * mode.
	 */
	private void showUnrentDialog() {
		View unrent_dialog = View.inflate(getActivity(), R.layout.unrent_pro_dialog, null);
		Button btn_negative = (Button) unrent_dialog.findViewById(R.id.btn_negative);
		Button btn_positive = (Button) unrent_dialog.findViewById(R.id.btn_positive);
		final DialogUtils dialogUtils = new DialogUtils.Builder(getActivity()).setView(unrent_dialog).builed();
		dialogUtils.show();
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogUtils.dismissDialog(dialogUtils);
			}
		});

		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogUtils.dismissDialog(dialogUtils);
				jumpUnRentActivity(false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyContractDetailFragment");
		hideProgressLayoutAndBottomButton(mPayModel);
		// Posted so the scroll runs after the pending layout pass; scrolling immediately could be
		// undone when the rows are laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0,0);
			}
		});
		// 清除上次缓存
		arrayList.clear();
		// The 200 ms delay goes through mHandler so that setUserVisibleHint and onDestroy can
		// cancel it.
		mHandler.postDelayed(runnable, 200);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MyContractDetailFragment");
		super.onPause();
	}

	/**
	 * Hides the list and shows the loading layout until subPayCallBack either restores the list or
	 * shows the failure layout.
	 */
	private void requestSubPayData(PayModel payModel) {
		mRecyclerView.setVisibility(View.GONE);

		mLoadView.showLoadingLayout();

		HfqParams hfqParams = new HfqParams();
		hfqParams.addParameter("contract_id", payModel.getContract_id() + "");
		hfqParams.addParameter("contract_no", payModel.getContract_no() + "");
		hfqHttp.post("https://www.rentpay.example/c/pay/api/listsubpay/", hfqParams, subPayCallBack);
	}

	/**
	 * Builds the rows in order: an optional deposit row, then one row per installment unless the
	 * contract status is 2. It then hands the rows to the adapter and starts the
	 * electronic-contract request, even when there are no rows.
	 */
	private HfqRequestCallBack subPayCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);

			DepositModelInSub deposit = null;
			ArrayList<SubPayModel> subPayList;
			try {
				// A parse error from either helper shows the failure layout and stops, so no rows
				// are added and the contract request is not sent.
				deposit = JsonUtils.parseDeposit(json.optJSONObject("deposit"));
				subPayList = JsonUtils.parseSubPayList(json);
			} catch (Exception e) {
				e.printStackTrace();
				mLoadView.showFailLayout();
				return;
			}
			// 第一条结果为押金信息
			if (null != deposit && deposit.getDeposit_exist() == 1) {
				// Index 0 marks the deposit row, which keeps it apart from installment rows and
				// from the -1 placeholder.
				ContractDetailModel depositModel = new ContractDetailModel();
				depositModel.setIndex(0);
				depositModel.setPayState(deposit.getDeposit_status());
				depositModel.setUnPayPrice(UnitUtils.cent2Yen(deposit.getDeposit_price()));
				// Zero amounts become empty strings so the row leaves that fee blank instead of
				// showing a zero value.
				depositModel.setRentFee(
						deposit.getDeposit_price() == 0 ? "" : UnitUtils.cent2Yen(deposit.getDeposit_price()));
				depositModel.setChannelFee(deposit.getDeposit_channel_price() == 0 ?
						                           "" :
						                           UnitUtils.cent2Yen(deposit.getDeposit_channel_price()));
				depositModel.setRealPayPrice(UnitUtils.cent2Yen(deposit.getDeposit_real_price()));

				// Characters 5 through 9 of a "yyyy-MM-dd..." value are the month and day, which
				// is the part passed to SystemUtils.change.
				if (!TextUtils.isEmpty(deposit.getDeposit_real_pay_date())) {
					depositModel.setRealPayData(SystemUtils.change(deposit.getDeposit_real_pay_date().substring(5, 10)));
				}

				if (!TextUtils.isEmpty(deposit.getDeposit_pay_date())) {
					depositModel.setPayDate(SystemUtils.change(deposit.getDeposit_pay_date().substring(5, 10)));
				}

				arrayList.add(depositModel);
			}

			// With contract status 2 only the deposit row, if any, is listed. subPayList is always
			// assigned here, since a parse failure returned earlier.
			if (mPayModel != null && mPayModel.getContract_status() != 2) {
				for (SubPayModel payModel : subPayList) {
					ContractDetailModel model = new ContractDetailModel();
					model.setIndex(payModel.getIndex());
					model.setPayState(payModel.getPay_state());
					// An empty real pay date (an unpaid installment) is skipped; the due date must be
					// at least 10 characters long here.
					model.setPayDate(SystemUtils.change(payModel.getPay_date().substring(5, 10)));
					if (!TextUtils.isEmpty(payModel.getReal_pay_date())) {
						model.setRealPayData(SystemUtils.change(payModel.getReal_pay_date().substring(5, 10)));
					}
					model.setUnPayPrice(payModel.getUnpay_priceStr());
					model.setRealPayPrice(UnitUtils.cent2Yen(payModel.getReal_pay_price()));
					model.setRentFee(UnitUtils.cent2Yen(payModel.getBase_price()));
					model.setServiceFee(payModel.getService_fee() == 0 ?
							                    "" :
							                    UnitUtils.cent2Yen(payModel.getService_fee()));
					model.setOverDueFine(payModel.getLate_fees() == 0 ?
							                     "" :
							                     UnitUtils.cent2Yen(payModel.getLate_fees()));
					model.setChannelFee(payModel.getPayment_channel_income() == 0 ?
							                    "" :
							                    UnitUtils.cent2Yen(payModel.getPayment_channel_income()));
					// The voucher amount is shown with a leading minus because it reduces the
					// amount due; a zero voucher leaves the field blank.
					model.setVoucherFee(payModel.getVoucher_price() == 0 ?
							                    "" :
							                    "-" + UnitUtils.cent2Yen(payModel.getVoucher_price()));

					arrayList.add(model);
				}
			}

			// The loading layout is cleared even when no rows were built; the toast then reports
			// that there is no contract.
			mLoadView.clearLoadingLayout();
			mRecyclerView.setVisibility(View.VISIBLE);
			// 数据请求完成，设置到页面上
			if (arrayList.size() > 0) {
				detailAdapterInPer.setDataResource(arrayList);
				detailAdapterInPer.notifyDataSetChanged();
			} else {
				ToastTools.showToast("没有合同");
			}
			// 用接口获取电子合同
			requestElectronicContracts();
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			mLoadView.showFailLayout();
		}
	};

	/**
	 * Asks for the electronic contract files of the same contract number; this runs only after the
	 * installment response succeeded.
	 */
	private void requestElectronicContracts() {
		HfqParams hfqParams = new HfqParams();
		hfqParams.addParameter("contract_no", mPayModel.getContract_no());
		hfqHttp.post("https://www.rentpay.example/c/pay/api/reqElectronicContracts/", hfqParams, electronicContractCallBack);
	}

	/**
	 * An empty JSON object means there are no contracts and nothing changes. Any exception, for
	 * example from a URL containing no slash, is swallowed, and OBTAINEDCONTRACT then stays false.
	 */
	private HfqRequestCallBack electronicContractCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);

			try {
				// The -1 placeholder row is appended before parsing, so it is in the list even
				// when no contract turns out to be usable.
				if (!json.toString().equals("{}")) {
					// 占位
					ContractDetailModel placeHolderModel = new ContractDetailModel();
					placeHolderModel.setIndex(-1);
					arrayList.add(placeHolderModel);
					detailAdapterInPer.notifyDataSetChanged();
					contractModels = JsonUtils.parseContractList(json);

					main_eleContract_name = json.optString("main_eleContract_name");
					main_eleContract_url = json.optString("main_eleContract_url");

					// A null parse result becomes an empty list so the main contract can still be
					// appended and the size test below works.
					if (contractModels == null) {
						contractModels = new ArrayList<>();
					}
					// 能走到这 说明Json串 不为空
					if (!TextUtils.isEmpty(main_eleContract_name) && !TextUtils.isEmpty(main_eleContract_url)) {
						ContractModel model = new ContractModel();
						model.setEleContract_name(main_eleContract_name);
						model.setEleContract_url(main_eleContract_url);
						contractModels.add(model);
						// 要将主合同添加到列表
					}
					// Only when at least one entry exists are local paths set and clicks enabled.
					if (contractModels.size() == 0) {
						ToastTools.showToast("获取失败");
					} else {
						//隐藏占位
						mLoadView.clearLoadingLayout();

						// 设置本地保存路径
						for (int i = 0; i < contractModels.size(); i++) {
							java.lang.String encodePath = contractModels.get(i).getEleContract_url();
							// 是否已经保存标志
							contractModels.get(i).setLocalHave(false);
							// The local path is the external storage root, then the folder, then
							// the URL text from its last slash on; a URL ending in "/a.pdf" maps
							// to ".../hfq_contract_pay/a.pdf".
							contractModels.get(i).setLocalPath(Environment.getExternalStorageDirectory().toString() +
									File.separator + "hfq_contract_pay" +
									encodePath.substring(encodePath.lastIndexOf("/")));
						}
						// Set last, after every entry has a local path, so a click never sees an
						// entry without one.
						OBTAINEDCONTRACT = true;
					}
				}
			} catch (Exception e) {}
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * Only the first entry is tested. If its URL does not end in ".pdf", that single entry opens
	 * in the web view and the other entries are not used.
	 */
	private void checkElectricContract() {

		// 如果是链接， 则跳转到webview去
		if (contractModels != null &&
				contractModels.size() > 0 &&
				!contractModels
 .get(0)
						.getEleContract_url()
						.endsWith(".pdf")) {
			Intent toContract = new Intent(getActivity(), WebViewActivity.class);
			toContract.putExtra("url", contractModels.get(0).getEleContract_url());
			toContract.putExtra("title", contractModels.get(0).getEleContract_name());
			startActivity(toContract);
		} else if (contractModels != null && contractModels.size() > 0) {
			// An empty result is treated as every PDF already being stored locally, so the viewer
			// opens at once; otherwise only the returned entries are downloaded.
			ArrayList<java.lang.String> needDownloadPath = pdfDownUtils.isLocalHavePdfFiles(contractModels);
			// The reversal changes the field itself, so each call on the PDF path flips the order
			// again. In the first order, the appended main contract becomes the first entry passed
			// to the viewer.
			Collections.reverse(contractModels);
			// 本地已有
			if (needDownloadPath.size() == 0) {
				// 从本地读入 转到查看pdf的界面
				ArrayList<java.lang.String> targetList = new ArrayList<>();
				for (ContractModel model : contractModels) {
					targetList.add(model.getLocalPath());
				}
				Intent toCheckPdf = new Intent(getActivity(), CheckPDFActivity.class);
				toCheckPdf.putStringArrayListExtra("pdfPaths", targetList);
				startActivity(toCheckPdf);
			} else {
				downPdfContract(needDownloadPath);
			}
		} else {
			ToastTools.showToast("电子合同获取失败");
		}
	}

	/**
	 * Keeps the list in needDownLoadPath so the dialog's click handler and onLoading read the same
	 * list. The "WIFI" network type starts the download directly; any other type asks for
	 * confirmation first.
	 */
	private void downPdfContract(ArrayList<java.lang.String> needDownloadPath) {
		needDownLoadPath = needDownloadPath;
		currentIndex = 0;

		// 本地没有
		if (InternetUtil.getNet(getActivity()).equals("WIFI")) {
			// 下载或者继续下载 未完成的pdf
			downloadTask(needDownLoadPath);
		} else {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(
					"当前网络不是WIFI,您确定下载吗？").setPositiveButton("确定", new
					DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The network is checked again when the user confirms, because the
							// state may have changed while the dialog was open; a state of 0 only
							// shows the no-network toast.
							if (InternetUtil.getNetworkState(getActivity()) != 0) {
								downloadTask(needDownLoadPath);
							} else {
								dialog.dismiss();
								ToastTools.showToast("无网络");
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Shows the horizontal progress dialog with a 0–100 range and starts one download per file.
	 * Each pass sets a new listener on the FileDownloaderManager singleton, and all of these
	 * listeners update the same dialog and flags.
	 */
	private void downloadTask(ArrayList<java.lang.String> needPath) {
		isShowToast = true;

		progressDialog.setMessage("电子合同下载中:) ");
		// 让进度条显示为水平样式 ProgressDialog.STYLE_HORIZONTAL
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 能够back掉 progressDialog
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
		for (java.lang.String filename : needPath) {
			FileDownloaderManager.getInstance().downloadPdf(filename, pdfDownUtils.CONTRACT_DOWN_PATH);
			FileDownloaderManager.getInstance().setPdfDownloadingListener(new FileDownloaderManager.PdfDownloadingListener() {
				@Override
				public void onStart() {
					ISDOWNLOADING = true;
				}

				@Override
				public void onLoading(long total, long current) {

					// Each file gets an equal share of 100, and currentIndex shifts the value past
					// earlier files; the offset uses integer division, so with 3 files each share
					// is 33.
					float precent = (((float) total / current) * 100) / needDownLoadPath.size() + (100 / needDownLoadPath
							                                                                                 .size()) * currentIndex;
					progressDialog.setProgress((int) precent);
				}

				@Override
				public void onSuccess() {
					// The toast appears on the first success of a batch only, so a multi-file
					// batch does not repeat it.
					if (isShowToast) {
						ToastTools.showToast("下载成功，再次点击即可查看");
						isShowToast = false;
					}
					// Waits 800 ms before filling the bar and dismissing the dialog, so the user
					// briefly sees the finished state.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(100);
							progressDialog.dismiss();

						}
					},800);
					ISDOWNLOADING = false;
				}

				@Override
				public void onFailure() {
					// On failure the dialog closes at once and isShowToast is reset, so the next
					// successful download shows the toast again.
					ToastTools.showToast("下载失败");
					progressDialog.dismiss();
					ISDOWNLOADING = false;
					isShowToast = true;
				}
			});
		}
	}

	/**
	 * Must be called before the fragment is attached; onActivityCreated, onResume and every
	 * request read this model.
	 */
	public void setPayModel(com.belrelix.pay.instalments.model.PayModel payModel) {
		mPayModel = payModel;
	}

	// 是否隐藏标题
	public void hideTitle(Boolean ifShowTitle) {
		hideTitle = ifShowTitle;
	}

	/**
	 * Implemented by the host to react to the title bar's back arrow; the call is skipped when no
	 * listener is set.
	 */
	public interface ConDetailButtonListener {
		void BackClicked();
	}

	private ConDetailButtonListener mConDetailButtonListener;

	public void setConDetailButtonListener(
			ConDetailButtonListener conDetailButtonListener) {
		mConDetailButtonListener = conDetailButtonListener;
	}

	// 刷新子合同的状态
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 请求刷新数据
			requestSubPayData(mPayModel);
			// Termination progress is requested only while isOverContract is false, which
			// hideProgressLayoutAndBottomButton sets for finished contract states.
			if(!isOverContract)
			    unrentProgress();
		}
	};

	/**
	 * Used for the view label; shows the returned refund description in a read-only dialog.
	 */
	private RequestCallBack queryApplyCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
			// A non-string refund_desc value would make this cast throw.
			java.lang.String refund_desc = (java.lang.String) json.opt("refund_desc");
			click$checkOrModifyApply(refund_desc);
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}

	};

	/**
	 * Used for the modify label; stores the returned description in updateDesc before opening the
	 * apply screen in update mode, which puts it in the intent.
	 */
	private RequestCallBack updateApplyCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
			updateDesc = (java.lang.String) json.opt("refund_desc");
			jumpUnRentActivity(true);
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * Fills the progress panel when a request exists. When no request exists, a read-only value of
	 * 2 still hides the adapter's button without showing the panel.
	 */
	private RequestCallBack rentProgressCallback = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
			if (json != null) {
				int is_launch_refund = json.optInt("is_launch_refund");    // 是否发起了退租申请 1-已发起 0-未发起
				int total_steps = json.optInt("total_steps");    		   // 提前退租总流程步骤
				int is_readonly = json.optInt("is_readonly");              // 是否处于已完结状态 0-否 1-是 2-仅显示不可编辑
				ArrayList<UnrentOpers> mData = JsonUtils.parseOpers(json); // 解析流程数据
				// Any nonzero flag counts as a started request, so the bottom button is hidden and
				// the panel filled from the step list.
				if (is_launch_refund != 0) {
					hideBottomButton();
					llIncludeContent.setVisibility(View.VISIBLE);
					fillInDataFromNet(mData, total_steps,is_readonly);
				} else {
					if(is_readonly == 2)
					hideBottomButton();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * 隐藏按钮
	 */
	private void hideBottomButton() {
		// Notifies the whole adapter so the flag change takes effect on rows that are already
		// bound.
		detailAdapterInPer.setIsshowBottomButton(false);
		detailAdapterInPer.notifyDataSetChanged();
	}

	/**
	 * Needs at least one step for the first time, and at least two when total_steps is 2.
	 * Read-only 0 shows the modify label, 2 hides the label, and any other value shows the view
	 * label, which onClick uses to choose the callback.
	 */
	private void fillInDataFromNet(ArrayList<UnrentOpers> mData, int total_steps, int is_readonly) {
		tv_first_first.setText(splitText(mData.get(0).getOper_time()));
		if(is_readonly == 0){
		    tv_check_or_modify_apply.setText("修改");
		}else if(is_readonly == 2 ){
			tv_check_or_modify_apply.setVisibility(View.GONE);
		}else{
			tv_check_or_modify_apply.setText("查看");
		}
		// Only the two-step case is drawn: the second time, both connecting lines and the second
		// dot are colored, and the second step's label is set.
		if (total_steps == 2) {
			tv_first_second.setText(splitText(mData.get(1).getOper_time()));
            line_2_1.setBackgroundResource(R.color.main_color);
            line_2_2.setBackgroundResource(R.color.main_color);
            iv_second_second.setBackgroundResource(R.drawable.light_green_dot);
            tv_third_second.setText(mData.get(1).getStep());
		}
	}

	/**
	 * 时间拆分
	 */
	private java.lang.String splitText(java.lang.String timeText2) {
		// Splits at the first space into two lines, so "a b" becomes "a\nb". A value with more
		// spaces keeps only the first two parts, and an empty value or one with no space gives an
		// empty string.
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(timeText2) && timeText2.contains(" ")){
			java.lang.String[] text = timeText2.split(" ");
			builder.append(text[0]).append("\n");
			builder.append(text[1]);
		}
		return builder.toString();
	}


	/**
	 * Posts the contract number to the progress endpoint; only runnable calls this, and only while
	 * isOverContract is false.
	 */
	private void unrentProgress() {
		HfqParams params = new HfqParams();
		params.addParameter("contract_no", mPayModel.getContract_no());
		hfqHttp.post("https://www.rentpay.example/c/refund/api/applyprogress/", params, rentProgressCallback);
	}

	// 界面不可见时停止刷新
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Cancels a pending refresh when the page is hidden; becoming visible does not reschedule
		// it, which onResume does.
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			mHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * Removes the pending refresh so it cannot run against a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
	}

	//点击查看/修改申请
	public void click$checkOrModifyApply(final java.lang.String msg) {
		// Reuses the verification dialog layout with its own title and a close button; the dialog
		// cannot be cancelled, so the close button is the only way out.
		View error = View.inflate(getActivity(), R.layout.unrent_verfity_dialog, null);
		TextView tv_title = (TextView) error.findViewById(R.id.tv_tiltle);
		tv_title.setText("退租申请");
		TextView tv_des = (TextView) error.findViewById(R.id.tv_des);
		tv_des.setText(msg);
		Button btn_takeLater = (Button) error.findViewById(R.id.btn_takeLater);
		btn_takeLater.setText("关闭");
		final DialogUtils errorDialog = new DialogUtils.Builder(getActivity()).setView(error).setCancle(false).builed();
		btn_takeLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				errorDialog.dismissDialog(errorDialog);
			}
		});
		errorDialog.show();
	}

	//点击申请提前退租的说明
	public void click$explanationOfWithdrawal() {
		// Reuses the confirmation layout but hides the divider and negative button, leaving one
		// acknowledge button that only dismisses.
		View dialog = View.inflate(getActivity(), R.layout.unrent_pro_dialog, null);
		View line = dialog.findViewById(R.id.splite_line);
		line.setVisibility(View.GONE);
		Button btn_negative = (Button) dialog.findViewById(R.id.btn_negative);
		btn_negative.setVisibility(View.GONE);
		Button btn_positive = (Button) dialog.findViewById(R.id.btn_positive);
		// setBackgroundDrawable with getResources().getDrawable gives the single remaining button
		// the rounded acknowledge shape.
		btn_positive.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_rent_ok_shape));
		btn_positive.setText("知道了");
		final DialogUtils dialogUtils = new DialogUtils.Builder(getActivity()).setView(dialog).builed();
		dialogUtils.show();
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogUtils.dismissDialog(dialogUtils);
			}
		});
	}

	/**
	 * Both label branches post the same query. The label's text, set in fillInDataFromNet, picks
	 * the callback: the view label shows the description, and anything else opens the edit screen.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ll_rentApply) {
			click$explanationOfWithdrawal();
		} else if (view.getId() == R.id.tv_check_or_modify_apply) {
			if(tv_check_or_modify_apply.getText().toString().equals("查看")){

				HfqParams params = new HfqParams();
				params.addParameter("contract_no", mPayModel.getContract_no());
				hfqHttp.post("https://www.rentpay.example/c/refund/api/queryapply/", params, queryApplyCallBack);
			}else{
				HfqParams params = new HfqParams();
				params.addParameter("contract_no", mPayModel.getContract_no());
				hfqHttp.post("https://www.rentpay.example/c/refund/api/queryapply/", params, updateApplyCallBack);
			}
		}
	}

	/**
	 * The action string tells the apply screen whether to start a new request or edit an existing
	 * one; only the update mode carries refund_desc, taken from updateDesc.
	 */
	private void jumpUnRentActivity(boolean isUpdateApply) {
		Intent intent = new Intent(getActivity(),UnrentApplyActivity.class);
		if(isUpdateApply){
			intent.setAction("action_updateapply");
			intent.putExtra("refund_desc",updateDesc);

		}else{
			intent.setAction("action_apply");
		}

		mPayModel.getAddress();
		mPayModel.getLease_begin();
		mPayModel.getLease_end();
		// The whole pay model goes in as the "data" extra, so the apply screen gets the contract,
		// address and lease dates from it.
		intent.putExtra("data", mPayModel);
		getActivity().startActivity(intent);
	}

}
