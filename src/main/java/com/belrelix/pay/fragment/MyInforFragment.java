/*
 * Shows the account screen: the user's phone number, a message-count badge, a voucher hint icon
 * and rows that open other screens. Each time the fragment starts, it posts one request whose
 * response sets the badge and the voucher icon. Most rows open an activity directly from onClick.
 * The bank card row instead shows a blocking progress dialog, posts a card list request, and lets
 * the response callback choose between the card entry screen and the card list screen. Page
 * analytics are started in onResume and ended in onPause.
 */
package com.belrelix.pay.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.activity.AboutUsActivity;
import com.belrelix.pay.activity.BankCardListActivity;
import com.belrelix.pay.activity.CardNumerActivity;
import com.belrelix.pay.activity.MyContractActivity;
import com.belrelix.pay.activity.MyMessageActivity;
import com.belrelix.pay.activity.MyVoucherActivity;
import com.belrelix.pay.activity.UserInfoActivity;
import com.belrelix.pay.activity.WebViewWithOutClient;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.FlexibleScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的信息
 * 
 * 
 */
public class MyInforFragment extends Fragment implements android.view.View.OnClickListener {

    /**
     * Clickable rows; onClick tells them apart by view id, so each id also needs a case in that
     * switch.
     */
    private RelativeLayout rl_myContract;
    private RelativeLayout rl_myVoucher;
    private RelativeLayout rl_myBankCard;
    private RelativeLayout rl_myMessage;
    private RelativeLayout rl_question;
    private RelativeLayout rl_aboutUs;
    private RelativeLayout rl_setting;
    private TextView tv_message_num;
    private TextView tv_phone;
    private ImageView imageView;
    private FlexibleScrollView flexibleScrollView;
    /**
     * Created on the first showProgress call and reused afterwards; hideProgress only dismisses
     * it.
     */
    private ProgressDialog mProgressBar;
    /**
     * Holds the list parsed from the most recent bank card response and is replaced on each one.
     */
    private ArrayList<BankCardModel> bankCardModels;
    private ImageView iv_voucherTips;
    /**
     * One HTTP helper shared by the badge request and the bank card request.
     */
    protected HfqHttp hfqHttp = new HfqHttp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here, and the fields stay bound to this view for the later
        // callbacks.
        View view = inflater.inflate(R.layout.fragment_myinfor, null);
        rl_myContract = (RelativeLayout) view.findViewById(R.id.rl_myContract);
        rl_myVoucher = (RelativeLayout) view.findViewById(R.id.rl_myVoucher);
        rl_myBankCard = (RelativeLayout) view.findViewById(R.id.rl_myBankCard);
        rl_myMessage = (RelativeLayout) view.findViewById(R.id.rl_myMessage);
        rl_question = (RelativeLayout) view.findViewById(R.id.rl_question);
        rl_aboutUs = (RelativeLayout) view.findViewById(R.id.rl_aboutUs);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        imageView = (ImageView) view.findViewById(R.id.personal_background_image);
        iv_voucherTips = (ImageView) view.findViewById(R.id.iv_voucherTips);
        flexibleScrollView = (FlexibleScrollView) view.findViewById(R.id.personal_scrollView);
        // Hands the header background image to the scroll view, which is given no other image.
        flexibleScrollView.setImageView(imageView);
        rl_myContract.setOnClickListener(this);
        rl_myVoucher.setOnClickListener(this);
        rl_myBankCard.setOnClickListener(this);
        rl_myMessage.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_aboutUs.setOnClickListener(this);
        rl_setting.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tv_phone is already bound when the stored phone number is
        // written.
        tv_phone.setText(UserManager.getUserPhone());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, not just the first, so the badges are refreshed when the user comes
        // back from another screen.
        requestHasNewMessageAndVoucher();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visit is counted
        // once.
        MobclickAgent.onPageStart("MyInforFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyInforFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_myContract:
            Intent intentC = new Intent(getActivity(), MyContractActivity.class);
            startActivity(intentC);
            break;
        case R.id.rl_myVoucher:
            Intent intentV = new Intent(getActivity(), MyVoucherActivity.class);
            startActivity(intentV);
            break;
        case R.id.rl_myBankCard:
            // The dialog is not cancelable, so it stays up until listBankCardCallBack hides it on
            // success or failure.
            showProgress("请稍等。。。");
            requestListBankCard();
            break;
        case R.id.rl_myMessage:
            Intent intentM = new Intent(getActivity(), MyMessageActivity.class);
            startActivity(intentM);
            break;
        case R.id.rl_question:
            Intent intent = new Intent(getActivity(), WebViewWithOutClient.class);
            intent.putExtra("url", "https://www.paycenter.example/static/faq/app_faq.html");
            intent.putExtra("title", "常见问题");
            startActivity(intent);
            break;
        case R.id.rl_aboutUs:
            MobclickAgent.onEvent(getActivity(), "aboutus_btn");
            Intent intentU = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intentU);
            break;
        case R.id.rl_setting:
            MobclickAgent.onEvent(getActivity(), "userinfo_btn");
            Intent intentS = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intentS);
            break;

        default:
            break;
        }
    }

    /**
     * Reads two integer flags from the response and updates the badge and the voucher icon.
     * Failures leave both views as they were.
     */
    private RequestCallBack exitNewMsgAndVou = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // With {"message":1,"message_num":3,"voucher":0} the badge shows "3" and the voucher
            // icon is hidden. A missing "message" key counts as 0 and hides the badge.
            int hasMsg = jsonObject.optInt("message", 0);
            if (hasMsg == 1) {
                if (tv_message_num == null) {
                    Log.i("MyInforFragment", (tv_message_num == null) + "");
                }
                tv_message_num.setText(jsonObject.optInt("message_num") + "");
                tv_message_num.setVisibility(View.VISIBLE);
            } else {
                tv_message_num.setVisibility(View.INVISIBLE);
            }
            int hasVoucher = jsonObject.optInt("voucher", 0);
            // Any nonzero "voucher" value shows the icon, not just 1.
            iv_voucherTips.setVisibility((hasVoucher == 0) ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
        }

    };

    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // Hidden before anything else, so the dialog closes on every success branch.
            hideProgress();
            super.onCallSuccess(jsonObject);
            // A null response or an empty parsed list opens the card entry screen. Only a
            // non-empty list opens the list screen, with the list passed as the "bankcard_list"
            // extra.
            if (jsonObject == null) {
                Intent intent = new Intent(getActivity(), CardNumerActivity.class);
                startActivity(intent);
            } else {
                bankCardModels = JsonUtils.parseBankCardList(jsonObject);
                if (bankCardModels.size() == 0) {
                    Intent intent = new Intent(getActivity(), CardNumerActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    intent.putExtra("bankcard_list", bankCardModels);
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Failure also dismisses the non-cancelable dialog; otherwise it would stay on screen.
            hideProgress();
        }

    };

    private void requestHasNewMessageAndVoucher() {
        hfqHttp.post("https://www.paycenter.example/c/voucher/api/existnew/", exitNewMsgAndVou);
    }

    private void requestListBankCard() {
        hfqHttp.post("https://www.paycenter.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }

    public void showProgress(String msg) {
        // Built with the current activity and non-cancelable. Each later call only swaps the
        // message and shows it again.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called.
        if (mProgressBar != null)
            mProgressBar.dismiss();
    }
}
