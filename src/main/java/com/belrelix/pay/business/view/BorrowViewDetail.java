/*
 * A custom layout that shows one loan contract's details and lets the user pick a card and repay.
 * reqServerData stores the contract number and loads the bank card list; that callback restores
 * the saved card index and then requests the loan detail. setDetailData fills the amounts, and
 * refreshState picks a UI handler from the contract status. Repayment runs in two steps:
 * doRepayment sends the chosen card's token, and the reply opens a BorrowDialog whose captcha is
 * confirmed in doBorrow. After that, a 5-second poll reloads the detail until a state handler
 * calls cancleTask. bankCardModels, mBankCarPos and the "bankcard_index" preference are shared by
 * the card-list callbacks, the selection dialog and doRepayment.
 */
package com.belrelix.pay.business.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.business.activity.BorrowRecordActivity;
import com.belrelix.pay.business.activity.WebViewLoadActivity;
import com.belrelix.pay.business.adapter.CardListAdapter;
import com.belrelix.pay.business.dialog.BorrowDialog;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.model.BorrowDetailModel;
import com.belrelix.pay.business.utils.ArrayListUtils;
import com.belrelix.pay.business.widget.BottomDialog;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.instalments.activity.CardNumerActivity;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 借款明细
 */
public class BorrowViewDetail extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,BorrowDialog.ConfirmBorrowCallBak {
	/**
	 * Bound in initView; setDetailData and the state handlers write them on every detail response.
	 */
	private TextView tvMoney,tvBorrowNum,tvAuthState,tvTime,tvDayInterest,tvCurrentInterest,tvFine,tvLateFine,tvTotal,tvBankCard;

	private TextView tvQuestion,tvRecord;
	private Button btnBorrow;
	private ImageView ivDayHelp,ivRefresh;
	private View mView;
	private Context mContext;
	/**
	 * One client sends every request in this view, including the poll requests.
	 */
	protected HfqHttp hfqHttp = new HfqHttp();
	private LinearLayout llRepayment;
	private BottomDialog mDialog;
	private CardListAdapter mAdapter;
	/**
	 * Null until a card list response is parsed; reassigned by both card-list callbacks and
	 * indexed by mBankCarPos.
	 */
	private ArrayList<BankCardModel> bankCardModels;
	/**
	 * Read from preferences and used only to label the card in the card-list callbacks.
	 */
	private int mIndex;
	private BorrowDetailModel mDetailModel;
	/**
	 * Set by reqServerData and overwritten by the repayment-request reply; the refresh icon and
	 * each poll tick request this contract.
	 */
	private String mContract_no;
	/**
	 * Index into bankCardModels of the card doRepayment charges; set from preferences, from the
	 * card matched in setDetailData, or from onItemClick.
	 */
	private int mBankCarPos;
	private BorrowDialog mBorrowDialog;
	private String mTotal_need_repayment_amount;
	/**
	 * busi_no and mobile_phone come from the repayment-request reply and are sent back with the
	 * captcha in doBorrow.
	 */
	private String mBusi_no;
	private String mMobile_phone;
	private XProgressDialog xProgressDialog;
	private LinearLayout llRepaymentDay;
	private TextView tvRepaymentDay;
	/**
	 * Set by setRepaymentState and by every poll tick; while true, onBorrowFailed shows its dialog
	 * even if the per-user flag is already stored.
	 */
	private boolean repaymentFailed;
	/**
	 * Made visible in the detail callback once any success response arrives, even one with a null
	 * body.
	 */
	private LinearLayout llPrent;



	/**
	 * 银行卡列表
	 */

	private RequestCallBack listBankCardCallBack = new HfqRequestCallBack(){

		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			try {
				// The detail request is sent before the card list is parsed, so it still goes out
				// if the parsing below throws and the exception is swallowed.
				reqBorrowDetail(mContract_no);
				if (jsonObject != null){
					bankCardModels = JsonUtils.parseBankCardList(jsonObject);
					// The saved index defaults to 0 when nothing is stored; it is shared with the
					// selection dialog and onItemClick, and is the card doRepayment charges. An index
					// past the end (a removed card) shows the placeholder, so no card is charged.
					mBankCarPos = mIndex = PrefrenceUtils.getInt("bankcard_index", 0);
					tvBankCard.setTextColor(Color.parseColor("#555555"));
					tvBankCard.setText(mIndex < bankCardModels.size() ? SystemUtils.bank(bankCardModels.get(mIndex).getBankcode()) + "  储蓄卡 (尾号" + bankCardModels.get(mIndex).getCard_last() + ")" : "选择储蓄银行卡");
				}else {
					tvBankCard.setText("选择储蓄银行卡");
				}
			}catch (Exception e){

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// The detail still loads without cards; bankCardModels keeps its previous value, which
			// may be null.
			reqBorrowDetail(mContract_no);
		}
	};

	/**
	 * First repayment step: the reply carries the business number and phone that doBorrow must
	 * send with the captcha.
	 */
	private RequestCallBack reqRepaymentRequest = new HfqRequestCallBack(){

		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			xProgressDialog.dismiss();
			if (jsonObject != null){
				mBusi_no = jsonObject.optString("busi_no");
				mMobile_phone = jsonObject.optString("mobile_phone");
				// Later refreshes and poll ticks use this contract number from the reply instead
				// of the one passed to reqServerData.
				mContract_no = jsonObject.optString("contract_no");
				showRepyamentDialog();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// On failure only the progress dialog closes, so the user can press the button again.
			xProgressDialog.dismiss();
		}
	};

	public BorrowViewDetail(Context context) {
		super(context);
		mContext = context;
		// Inflated without a root and then added with MATCH_PARENT so the content fills this
		// layout; no request is sent until reqServerData.
		mView = LayoutInflater.from(mContext).inflate(R.layout.layout_borrowdetail_view,null);
		addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initView();
	}

	private void initView() {
		// One progress dialog is shared by every request; the callbacks dismiss it.
		xProgressDialog = new XProgressDialog(mContext);
		llRepayment = (LinearLayout) mView.findViewById(R.id.ll_repayment);
		llRepaymentDay = (LinearLayout) mView.findViewById(R.id.ll_repayment_day);
		tvRepaymentDay = (TextView) mView.findViewById(R.id.tv_repayment_day);
		llRepayment.setOnClickListener(this);

		tvMoney = (TextView) mView.findViewById(R.id.tv_money);
		tvBorrowNum = (TextView) mView.findViewById(R.id.tvBorrowNum);
		tvBorrowNum.setOnClickListener(this);
		tvAuthState = (TextView) mView.findViewById(R.id.tv_auth_state);
		tvTime = (TextView) mView.findViewById(R.id.tv_time);
		tvDayInterest = (TextView) mView.findViewById(R.id.tv_dayInterest);
		tvCurrentInterest = (TextView) mView.findViewById(R.id.tv_currentInterest);
		tvFine = (TextView) mView.findViewById(R.id.tv_fine);
		tvLateFine = (TextView) mView.findViewById(R.id.tv_lateFine);
		tvTotal = (TextView) mView.findViewById(R.id.tv_total);
		tvBankCard = (TextView) mView.findViewById(R.id.tv_bankcard);
		btnBorrow = (Button) mView.findViewById(R.id.btn_start);
		btnBorrow.setOnClickListener(this);
		ivDayHelp = (ImageView) mView.findViewById(R.id.iv_dayHelp);
		ivDayHelp.setOnClickListener(this);
		tvQuestion = (TextView) mView.findViewById(R.id.tv_question);
		tvQuestion.setOnClickListener(this);
		tvRecord = (TextView) mView.findViewById(R.id.tv_record);
		tvRecord.setOnClickListener(this);
		ivRefresh= (ImageView) mView.findViewById(R.id.iv_refresh);
		ivRefresh.setOnClickListener(this);
		llPrent = (LinearLayout) mView.findViewById(R.id.ll_parent);
	}

	/** 请求银行卡列表，完成后再获取借款详情 */
	private void requestListBankCard() {
		// The card-list callback does not dismiss this dialog; the chained detail callback does.
		xProgressDialog.show();
		hfqHttp.post("https://www.paysite.example/c/pay/api/listbankcard/", listBankCardCallBack);
	}

	/**
	 * Public entry point, also used by the refresh icon, which reloads both the card list and the
	 * detail.
	 */
	public void reqServerData(String contract_no) {
		mContract_no = contract_no;
		requestListBankCard();
	}

	/**
	 * 银行卡列表
	 */
	public void reqBankList(){
		xProgressDialog.show();
		HfqParams params = new HfqParams();
		// The gateway URL stays the same for every call; the api_url parameter selects the backend
		// path.
		params.addParameter("api_url", "/v1/api/user/bank_card_list/");
		hfqHttp.get("https://gateway.paysite.example/c/pdl", params, new HfqRequestCallBack() {

			@Override
			public void onCallSuccess(JSONObject jsonObject) {
				super.onCallSuccess(jsonObject);
				xProgressDialog.dismiss();
				if (jsonObject != null){
					bankCardModels = JsonUtils.parseBankCardList(jsonObject);
					mBankCarPos = mIndex = PrefrenceUtils.getInt("bankcard_index", 0);
					tvBankCard.setTextColor(Color.parseColor("#555555"));
					tvBankCard.setText(mIndex < bankCardModels.size() ? SystemUtils.bank(bankCardModels.get(mIndex).getBankcode()) + "  储蓄卡 (尾号" + bankCardModels.get(mIndex).getCard_last() + ")" : "选择储蓄银行卡");
				}else {
					tvBankCard.setText("选择储蓄银行卡");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				xProgressDialog.dismiss();
			}
		});
	}

	/**
	 *获取借款详情
	 * @param contract_no
	 */
	private void reqBorrowDetail(String contract_no){
		HfqParams params = new HfqParams();
		params.addParameter("api_url", "/v1/api/loan/history/"+contract_no);
		hfqHttp.get("https://gateway.paysite.example/c/pdl", params, new HfqRequestCallBack() {
			@Override
			public void onCallSuccess(JSONObject jsonObject) {
				super.onCallSuccess(jsonObject);
				xProgressDialog.dismiss();
				llPrent.setVisibility(VISIBLE);
				if (jsonObject != null){
					// Uses the business package's JsonUtils, not the imported pay.utils one.
					mDetailModel = com.belrelix.pay.business.utils.JsonUtils.parseBorrowDetail(jsonObject);
					if (mDetailModel != null) {
						setDetailData();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				xProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Server amounts are in cents and cent2Yen converts them for display; the yuan total is also
	 * kept in mTotal_need_repayment_amount.
	 */
	private void setDetailData() {
		if (mDetailModel != null){
			tvMoney.setText(UnitUtils.cent2Yen(mDetailModel.getLoan_amount()));
			tvDayInterest.setText(UnitUtils.cent2Yen(mDetailModel.getDay_interest()) + "元");
			tvCurrentInterest.setText(UnitUtils.cent2Yen(mDetailModel.getTotal_interest()) + "元");
			tvFine.setText(UnitUtils.cent2Yen(mDetailModel.getPenalty_interest()) + "元");
			mTotal_need_repayment_amount = UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount());
			tvTotal.setText(mTotal_need_repayment_amount + "元");
			tvLateFine.setText(UnitUtils.cent2Yen(mDetailModel.getService_amount()) + "元");
			// When the contract names a repayment card, its position in the list replaces the
			// saved choice and is saved, so later list loads and the selection dialog preselect
			// it.
			if (!TextUtils.isEmpty(mDetailModel.getRepayment_bank_card_no())){
				mBankCarPos = ArrayListUtils.optBankList(bankCardModels,mDetailModel.getRepayment_bank_card_no());
				tvBankCard.setTextColor(Color.parseColor("#555555"));
				// The label is rewritten only when a card list has been loaded and is not empty;
				// the index is saved either way.
				if (bankCardModels != null && bankCardModels.size() > 0) {
					tvBankCard.setText(SystemUtils.bank(bankCardModels.get(mBankCarPos).getBankcode()) + "  储蓄卡 (尾号" + bankCardModels.get(mBankCarPos).getCard_last() + ")");
				}
				PrefrenceUtils.put("bankcard_index",mBankCarPos);
			}
			refreshState(mDetailModel.getContract_status());
		}
	}

	/**
	 * 根据状态刷新UI
	 * @param state
	 */
	private void refreshState(int state) {
		if (state == 22 || state == 23 || state == 31 || state == 32) {//审核中
			onAuditLoading();
		} else if (state == 24 || state == 34) {//审核不通过
			onAuditRepulse();
		} else if (state == 33 || state == 41) {//审核通过
			onStayBorrow();
		} else if (state == 42) {//还款到账中
			onBorrowLoading();
		} else if (state == 44) {//还款失败
			onBorrowFailed();
		} else if (state == 46) {//已逾期
			onOverdue();
		} else if (state == 43) {//已还款
			onRepaymentSuccess();
		} else if (state == 51){//已撤销
			onRevokeConstract();
		}
	}

	/**
	 * A new bottom dialog is built on each call; bindView gives it an adapter over the current
	 * list, preselects the saved index, and routes item clicks and both buttons to this view.
	 */
	private void selectBankCard() {
		mDialog = new BottomDialog(mContext, R.style.BottomDialog, LayoutParams.WRAP_CONTENT, R.layout.layout_banklist) {
			@Override
			public void bindView(View v) {
				ListView bankList = (ListView) v.findViewById(R.id.lv_bankcard);
				LinearLayout llSelectCard = (LinearLayout) v.findViewById(R.id.ll_select);
				LinearLayout btnBack = (LinearLayout) v.findViewById(R.id.btn_back);
				// Kept in a field so onItemClick can move the highlight on this adapter.
				mAdapter = new CardListAdapter(mContext, bankCardModels);
				int selectState = PrefrenceUtils.getInt("bankcard_index", 0);
				mAdapter.setState(selectState);
				bankList.setAdapter(mAdapter);
				bankList.setOnItemClickListener(BorrowViewDetail.this);
				llSelectCard.setOnClickListener(BorrowViewDetail.this);
				btnBack.setOnClickListener(BorrowViewDetail.this);
				
			}
		};
		mDialog.show();
	}

	public void setRepaymentState(boolean isShow){
		// Read only by onBorrowFailed; every poll tick sets it to true as well.
		repaymentFailed = isShow;
	}

	/**
	 * 审核中
	 *
	 * 状态码 22,23,31,32
	 */
	private void onAuditLoading() {
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("审核中");
		tvAuthState.setTextColor(mContext.getResources().getColor(R.color.audit_failed));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_border_nomal));
		tvTime.setText("借款期限 " + mDetailModel.getLoan_days() + " 天");
		ivDayHelp.setVisibility(INVISIBLE);
		btnBorrow.setText("借款审核中");
		btnBorrow.setEnabled(false);
		ivRefresh.setVisibility(VISIBLE);
		llRepayment.setVisibility(GONE);
		llRepaymentDay.setVisibility(GONE);
		// Stops any running poll, since nothing is pending while the contract is under review.
		cancleTask();
	}

	/**
	 * 审核不通过
	 *
	 * 状态码 24,34
	 */
	private void onAuditRepulse() {
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("审核不通过");
		tvAuthState.setTextColor(getResources().getColor(R.color.audit_failed));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_border_nomal));
		btnBorrow.setEnabled(true);
		btnBorrow.setText("重新申请");
		ivRefresh.setVisibility(GONE);
		tvTime.setText("借款期限 " + mDetailModel.getLoan_days() + " 天");
		// The flag key includes the user id, so each user on this device sees the rejection dialog
		// once.
		boolean isShow = PrefrenceUtils.getBoolean("not_pass_the_audit" + UserManager.getUserId(), false);
		if (!isShow){
		  BusinessDialog.showHelpDialog(mContext,"审核不通过","非常抱歉，您未通过信息认证，暂时无法申请借款，如有疑问请联系客服");
		  PrefrenceUtils.put("not_pass_the_audit" + UserManager.getUserId(),true);
		}
		ivDayHelp.setVisibility(INVISIBLE);
		llRepayment.setVisibility(GONE);
		llRepaymentDay.setVisibility(GONE);
		cancleTask();
	}

	/**
	 * 审核通过，待还款
	 *
	 * 状态码 33,41
	 */
	private void onStayBorrow() {
		tvAuthState.setVisibility(GONE);
		// The time row now shows the last repayment day with the date highlighted, replacing the
		// loan-term text.
		StringUtils.setTextColor("最后还款日 "+mDetailModel.getLast_repayment_day()
				,mDetailModel.getLast_repayment_day(),Color.parseColor("#FF7D44"),0,tvTime);
		ivRefresh.setVisibility(GONE);
		btnBorrow.setEnabled(true);
		// The label starts with the repay text, so onClick treats a press as a repayment rather
		// than a reapplication.
		btnBorrow.setText("立即还款 " + UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount()) + "元");
		boolean isShow = PrefrenceUtils.getBoolean("pass_the_audit" + UserManager.getUserId(),false);
		if (!isShow){
			BusinessDialog.showHelpDialog(mContext,"审核通过","审核已通过，借款已发放，入账有延迟，请注意查收，如有疑问请联系客服");
			PrefrenceUtils.put("pass_the_audit" + UserManager.getUserId(),true);
		}
		ivDayHelp.setVisibility(VISIBLE);
		llRepayment.setVisibility(VISIBLE);
		llRepayment.setEnabled(true);
		llRepaymentDay.setVisibility(GONE);
		cancleTask();
	}
	
	/**
	 * 还款到账中的状态
	 */
	private void onBorrowLoading(){
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("还款到账中");
		tvAuthState.setTextColor(Color.parseColor("#555555"));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_gray));
		ivRefresh.setVisibility(GONE);
		// Disabled so no second repayment can start while one is pending.
		btnBorrow.setText(UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount()) + "元还款中");
		btnBorrow.setEnabled(false);
		StringUtils.setTextColor("最后还款日 "+mDetailModel.getLast_repayment_day()
				,mDetailModel.getLast_repayment_day(),Color.parseColor("#FF7D44"),0,tvTime);
		ivDayHelp.setVisibility(VISIBLE);
		llRepayment.setVisibility(VISIBLE);
		llRepaymentDay.setVisibility(VISIBLE);
		llRepayment.setEnabled(false);
		tvRepaymentDay.setText(mDetailModel.getRepayment_day());
		// Reschedules the 5-second poll; each tick reloads the detail and lands here again while
		// the status stays 42.
		onConnected();
	}

	/**
	 * 还款失败
	 *
	 * 状态码 44
	 *
	 */
	private void onBorrowFailed() {
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("还款失败");
		tvAuthState.setTextColor(getResources().getColor(R.color.audit_failed));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_border_nomal));
		StringUtils.setTextColor("最后还款日 "+mDetailModel.getLast_repayment_day()
				,mDetailModel.getLast_repayment_day(),Color.parseColor("#FF7D44"),0,tvTime);
		ivRefresh.setVisibility(GONE);
		btnBorrow.setEnabled(true);
		btnBorrow.setText("立即还款 " + UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount()) + "元");
		boolean isShow = PrefrenceUtils.getBoolean("repayment_failed_key" + UserManager.getUserId(),false);
		// After a poll tick has set repaymentFailed, the dialog is shown no matter what the stored
		// flag says; the next check shows it once per user.
		if(repaymentFailed){
			BusinessDialog.showHelpDialog(mContext,"还款失败","还款失败，请检查还款账户，如有疑问请联系客服");
           PrefrenceUtils.put("repayment_failed_key" + UserManager.getUserId(),true);
		}
		if (!isShow){
			BusinessDialog.showHelpDialog(mContext,"还款失败","还款失败，请检查还款账户，如有疑问请联系客服");
			PrefrenceUtils.put("repayment_failed_key" + UserManager.getUserId(),true);
		}
		ivDayHelp.setVisibility(VISIBLE);
		llRepayment.setVisibility(VISIBLE);
		llRepayment.setEnabled(true);
		llRepaymentDay.setVisibility(GONE);
		cancleTask();
	}

	/**
	 * 已逾期的UI
	 *
	 * 状态码 46
	 */
	private void onOverdue() {
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("已逾期" + mDetailModel.getOverdue_days() + "天");
		tvAuthState.setTextColor(getResources().getColor(R.color.audit_failed));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_border_nomal));
		StringUtils.setTextColor("最后还款日 "+mDetailModel.getLast_repayment_day()
				,mDetailModel.getLast_repayment_day(),Color.parseColor("#FF7D44"),0,tvTime);
		ivRefresh.setVisibility(GONE);
		btnBorrow.setEnabled(true);
		btnBorrow.setText("立即还款" + UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount()) + "元");
		// No stored flag here, so this dialog appears on every detail load that returns status 46.
		BusinessDialog.showHelpDialog(mContext,"已逾期","由于代扣失败，借款已逾期，请尽快还款，如有疑问请联系客服");
		ivDayHelp.setVisibility(VISIBLE);
		llRepayment.setVisibility(VISIBLE);
		llRepayment.setEnabled(true);
		llRepaymentDay.setVisibility(GONE);
		cancleTask();
	}

	/**
	正常还款成功
	 *
	 * 状态码 43
	 */
	private void onRepaymentSuccess(){
		// Visibility is not set here, so the badge keeps whatever visibility an earlier state
		// left.
		tvAuthState.setText("已还款");
		tvAuthState.setTextColor(Color.parseColor("#555555"));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_gray));
		btnBorrow.setEnabled(true);
		// This label makes onClick send the reapply broadcast instead of repaying.
		btnBorrow.setText("立即借款");
		ivRefresh.setVisibility(GONE);
		tvTime.setText("借款期限 " + mDetailModel.getLoan_days() + " 天");
		ivDayHelp.setVisibility(INVISIBLE);
		boolean isShow = PrefrenceUtils.getBoolean("has_been_payment" + UserManager.getUserId(),false);
		if (!isShow){
			BusinessDialog.showHelpDialog(mContext,"还款成功","你已还款成功，最终还款结果以银行到账为准，如有疑问请联系客服");
			PrefrenceUtils.put("has_been_payment" + UserManager.getUserId(),true);
		}
		llRepayment.setVisibility(VISIBLE);
		llRepaymentDay.setVisibility(VISIBLE);
		llRepayment.setEnabled(true);
		tvRepaymentDay.setText(mDetailModel.getRepayment_day());
		cancleTask();
	}

	/**
	 * 撤销的状态
	 */
	private void onRevokeConstract() {
		tvAuthState.setVisibility(VISIBLE);
		tvAuthState.setText("已撤销");
		tvAuthState.setTextColor(getResources().getColor(R.color.audit_failed));
		tvAuthState.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_borrow_border_nomal));
		ivRefresh.setVisibility(GONE);
		btnBorrow.setEnabled(true);
		btnBorrow.setText("重新申请");
		boolean isShow = PrefrenceUtils.getBoolean("has_repeal_key" + UserManager.getUserId(),false);
		if (!isShow){
			BusinessDialog.showHelpDialog(mContext,"已撤销","您的借款申请已撤销，如有需要请重新申请借款");
			PrefrenceUtils.put("has_repeal_key" + UserManager.getUserId(),true);
		}
		llRepaymentDay.setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter was built on bankCardModels, so the position indexes that list directly; it
		// is saved for later loads.
		mBankCarPos = position;
		PrefrenceUtils.put("bankcard_index",position);
		tvBankCard.setText(SystemUtils.bank(bankCardModels.get(position).getBankcode()) + "  储蓄卡 (尾号" + bankCardModels.get(position).getCard_last() + ")");
		mAdapter.setState(position);
		mAdapter.notifyDataSetChanged();
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The button's current label decides the action: the reapply or borrow text sends a local
		// broadcast, and any other label, which is one of the repay texts, starts a repayment.
		if (v.getId() == R.id.btn_start){
			String btnStr = btnBorrow.getText().toString().trim();
			if ("重新申请".equals(btnStr) || "立即借款".equals(btnStr)){
				SystemUtils.getLocalBroadcastManager(mContext).sendBroadcast(new Intent("action_reapply_borrow"));
			}else{
				doRepayment();
			}
		}else if (v.getId() == R.id.tv_question){
			WebViewLoadActivity.toIntent(mContext,"常见问题","http://static.paysite.example/pdl/html/faq/app_faq.html",true);
		}else if (v.getId() == R.id.tv_record){
			BorrowRecordActivity.toIntent(mContext,"");
		}else if (v.getId() == R.id.ll_repayment){
			// Choosing a card requires a logged-in user; otherwise the login screen opens.
			if (UserManager.isLogin()) {
				selectBankCard();
			}else {
				Intent intent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}
		}else if (v.getId() == R.id.ll_select){
			// Opens the add-card screen; the list is not reloaded here, and reqBankList is public
			// for that.
			Intent intent = new Intent(mContext,CardNumerActivity.class);
			mContext.startActivity(intent);
			mDialog.dismiss();
		}else if (v.getId() == R.id.btn_back){
			mDialog.dismiss();
		}else if (v.getId() == R.id.iv_refresh){
			reqServerData(mContract_no);
		}else if (v.getId() == R.id.tvBorrowNum){
			if (mDetailModel != null) {
				showBorrowMoneyInfo();
			}
		}else if (v.getId() == R.id.iv_dayHelp){
			// Shows the last repayment day and the 20:00 cutoff for automatic deduction.
			BusinessDialog.showHelpDialog(mContext,"还款时间说明","系统将在最后还款日"+mDetailModel.getLast_repayment_day()+" 20:00前从您的收款账户中自动扣除借款金额。\n当日20:00之前若未能代扣成功，您只能选择主动还款来避免产生罚息。");
		}
	}

	/** 还款 */
	private void doRepayment() {
		// The card label stands in as the selection check: the placeholder text means no card was
		// chosen, so no request is sent.
		String bindCard = tvBankCard.getText().toString().trim();
		if (!TextUtils.isEmpty(bindCard)){
			if (!"选择储蓄银行卡".equals(bindCard)) {
				xProgressDialog.show();
				HfqParams params = new HfqParams();
				// The token comes from the card at mBankCarPos, and the amount is sent in the
				// model's raw cent value, not the yuan display string.
				params.addParameter("bank_token", bankCardModels.get(mBankCarPos).getBank_card_token());
				params.addParameter("amount",mDetailModel.getTotal_need_repayment_amount()+"");
				params.addParameter("mobile_phone",UserManager.getUserPhone());
				params.addParameter("contract_no",mDetailModel.getContract_no());
				params.addParameter("api_url", "/v1/api/finance/initiative_pay/request/");
				// The gateway reads the method parameter to choose the backend HTTP method.
				params.addParameter("method", "post");
				hfqHttp.post("https://gateway.paysite.example/c/pdl", params, reqRepaymentRequest);
			}else {
				tvBankCard.setText("选择储蓄银行卡");
			}
		}
	}

	/**
	 * Shows the yuan amount; confirming in the dialog calls doBorrow through ConfirmBorrowCallBak
	 * with the entered captcha.
	 */
	private void showRepyamentDialog() {
		mBorrowDialog  =  new BorrowDialog(mContext);
		mBorrowDialog.setMoney("还款金额 "+UnitUtils.cent2Yen(mDetailModel.getTotal_need_repayment_amount())+"元");
		mBorrowDialog.setBtnText("确认还款");
		mBorrowDialog.setConfirmBorrowCallBak(this);
		mBorrowDialog.show();
		mBorrowDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog and resets its UI with initialUI; returning false lets
				// the default key handling run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK){
					mBorrowDialog.dismiss();
					mBorrowDialog.initialUI();
				}
				return false;
			}
		});
	}

	/**
	 *显示借款金额弹框
	 */
	private void showBorrowMoneyInfo(){
		View errorView = View.inflate(mContext, R.layout.layout_borrowmoney_info_dialog, null);
		TextView tvMoney = (TextView) errorView.findViewById(R.id.tvmoney);
		TextView tvTotalMoney = (TextView) errorView.findViewById(R.id.tv_total);
		TextView  tvCardName = (TextView) errorView.findViewById(R.id.tvbankname);
		tvTotalMoney.setText("借款金额  " + UnitUtils.cent2Yen(mDetailModel.getLoan_amount()) + "元");
		tvMoney.setText("实际到账  " + UnitUtils.cent2Yen(mDetailModel.getLoan_amount()) + "元");
		tvCardName.setText(mDetailModel.getUser_bank_name() + " 储蓄卡( 尾号" +  mDetailModel.getUser_bank_card_no() + ")");
		Button  btn_takeLater = (Button)errorView.findViewById(R.id.btn_takeLater);
		final  DialogUtils errorDialog = new DialogUtils.Builder(mContext)
				.setView( errorView)
				.setCancle( false)
				.builed();
		errorDialog.show();
		btn_takeLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismissDialog(errorDialog);
			}
		});
	}
	
	
	@Override
	public void doBorrow(String captcha) {
		HfqParams params = new  HfqParams();
		params.addParameter("busi_no", mBusi_no);
		params.addParameter("mobile_phone",mMobile_phone);
		params.addParameter("captcha",captcha);
		params.addParameter("api_url", "/v1/api/finance/initiative_pay/confirm/");
		params.addParameter("method", "post");
		hfqHttp.post("https://gateway.paysite.example/c/pdl", params, new HfqRequestCallBack(){

			@Override
			public void onCallSuccess(JSONObject jsonObject) {
				super.onCallSuccess(jsonObject);
				onConnected();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				btnBorrow.setEnabled(true);
				cancleTask();
			}
			
		});
	}

	/**
	 * Created with the constructing thread's looper, the UI thread for a View, so ticks run where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler();

	private static final long HEART_BEAT_RATE = 5 * 1000;

	/**
	 * Each tick disables the button, reloads the detail, marks repaymentFailed so a status of 44
	 * shows the failure dialog, and reposts itself. It stops only when cancleTask runs from a
	 * state handler or a failed confirmation.
	 */
	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			btnBorrow.setEnabled(false);
			reqBorrowDetail(mContract_no);
			repaymentFailed = true;
			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}
	};

	/**
	 * 开始轮询
	 */
	public void onConnected() {
		if (mHandler != null) {
			// Removing first keeps at most one tick pending, even though the running tick also
			// reposts itself.
			mHandler.removeCallbacks(heartBeatRunnable);
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
		}

	}

	/**
	 * Removes only pending ticks; a detail request already sent still delivers its result.
	 */
	public void cancleTask(){
		if (mHandler != null){
			mHandler.removeCallbacks(heartBeatRunnable);
		}
	}

}
