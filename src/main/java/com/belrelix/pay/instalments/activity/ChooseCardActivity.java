/*
 * Lets the user pick a bank for an instalment card payment and returns the payment channel the
 * server assigns to that bank. onCreate runs initView before initData, since initData writes into
 * views that initView looks up, and reqBankList needs mLoadView. The bank list is fetched for the
 * subpay_id from the intent and filtered live by the search box. Up to two recent choices are
 * restored from preferences. Choosing a bank from the list or the recent row posts amount,
 * subpay_id and bank_code; a non-empty channel_code ends the screen with result code 1 and that
 * code as an extra.
 */
package com.belrelix.pay.instalments.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankModel;
import com.belrelix.pay.instalments.adapter.ChooseBankAdapter;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文件描述：选择银行卡界面
 */
public class ChooseCardActivity extends BaseActivity {
	private EditText et_chooseBank;
    private ImageView iv_clear;
    private RelativeLayout rl_hasSupportBank;
    private RelativeLayout rl_noSupportBank;
    private RelativeLayout rl_recentChoose;//最近使用
    private TextView tv_first;
    private TextView tv_second;
    private RecyclerView recyclerView;
    private ChooseBankAdapter bankAdapter;

    private LinearLayout ll_content;

    private LoadViewUtils mLoadView;

    /**
     * Sent with both requests as subpay_id + "", so a missing intent extra goes out as the text
     * "null".
     */
    private String subpay_id;//分期支付子流水id

    /**
     * Entries have the form "name:code" and the newest is first; only the first two are written
     * back to preferences.
     */
    private ArrayList<String> recentChoose;//最近使用缓存
    /**
     * Full list from the last good server response; the search filter always reads from this list,
     * never from what the adapter shows.
     */
    private ArrayList<BankModel> bankModels;

    /**
     * Read from the intent extra "amount" with a default of 0, and posted as a decimal string.
     */
    private long amount = 0;

    /**
     * Created on first use by showProgress and reused; it cannot be cancelled, so it stays until a
     * callback calls hideProgress.
     */
    private ProgressDialog mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecard);
        initView();

        initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("ChooseCardActivity"); // 统计页面
	}

    private void initView() {
        et_chooseBank = (EditText) findViewById(R.id.et_chooseBank);
        rl_hasSupportBank = (RelativeLayout) findViewById(R.id.rl_hasSupportBank);
        rl_noSupportBank = (RelativeLayout) findViewById(R.id.rl_noSupportBank);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bankAdapter = new ChooseBankAdapter(this);
        recyclerView.setAdapter(bankAdapter);

        et_chooseBank = (EditText) findViewById(R.id.et_chooseBank);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        rl_recentChoose = (RelativeLayout) findViewById(R.id.rl_recentChoose);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // Tapping the failure layout calls reqBankList again, which is the only retry path for the
        // bank list.
        mLoadView = new LoadViewUtils(this, (RelativeLayout) findViewById(R.id.rl_loading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqBankList();
            }
        });

        et_chooseBank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text, and the recent-choice row shows
                // only while the query is empty.
                iv_clear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                rl_recentChoose.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);

                // Case-sensitive substring match on the bank name; an empty query keeps every bank
                // because contains("") is true, e.g. "建设" keeps only names containing it.
                ArrayList<BankModel> array = new ArrayList<>();
                for(BankModel bankModel: bankModels){
                    if(bankModel.getBank_name().contains(s + "")){
                        array.add(bankModel);
                    }
                }

                bankAdapter.setDataResource(array);
                bankAdapter.notifyDataSetChanged();

                // Exactly one of the two panels is visible: the list when something matched, the
                // "no supported bank" panel when nothing did.
                rl_hasSupportBank.setVisibility(array.size() > 0 ?View.VISIBLE : View.GONE);
                rl_noSupportBank.setVisibility(array.size() == 0 ?View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_chooseBank.setText("");
            }
        });

        // Starts as an empty list so the text watcher has something to loop over before the server
        // answers.
        bankModels = new ArrayList<>();
        bankAdapter.setDataResource(bankModels);
        bankAdapter.notifyDataSetChanged();

        bankAdapter.setOnItemClickListener(new ChooseBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(BankModel bankmodel) {
                // Moves the chosen bank to the front without duplicates, e.g. [A:01, B:02] with B
                // chosen becomes [B:02, A:01].
                if(recentChoose == null){
                    recentChoose = new ArrayList<>();
                }
                if(recentChoose.contains(bankmodel.getBank_name() + ":" + bankmodel.getBank_code())){
                    recentChoose.remove(bankmodel.getBank_name() + ":" + bankmodel.getBank_code());
                }
                recentChoose.add(0, bankmodel.getBank_name() + ":" + bankmodel.getBank_code());


                //把最近使用银行重新保存
                PrefrenceUtils.put("RecentChoose", recentChoose.size() == 1 ? recentChoose.get(0) : recentChoose.get(0) + "," + recentChoose.get(1));

                reqBankPayChannel(bankmodel);
            }
        });
    }

    private void initData(){
        amount = getIntent().getLongExtra("amount", 0);
        subpay_id = getIntent().getStringExtra("subpay_id");

        // An empty stored string means there are no recent choices, so the whole recent row is
        // hidden.
        String recent = PrefrenceUtils.getString("RecentChoose", "");
        recentChoose = new ArrayList<>();
        if(recent.equals("")){
            rl_recentChoose.setVisibility(View.GONE);
        }else{
            String[] split = recent.split(",");
            for(String item: split){
                recentChoose.add(item);
            }

            // Only the part before ':' is shown; the second slot appears only when a second entry
            // was stored.
            tv_first.setText(recentChoose.get(0).split(":")[0]);
            if(recentChoose.size() > 1){
                tv_second.setVisibility(View.VISIBLE);
                tv_second.setText(recentChoose.get(1).split(":")[0]);
            }

        }

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finds stored entries whose text contains the shown name and requests a channel
               // with the code after ':'; each matching entry sends its own request.
               for(String item: recentChoose){
                   if(item.contains(tv_first.getText().toString().trim())){
                       reqBankPayChannel(item.split(":")[1]);
                   }
               }
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(String item: recentChoose){
                    if(item.contains(tv_second.getText().toString().trim())){
                        reqBankPayChannel(item.split(":")[1]);
                    }
                }
            }
        });


        // First load of the bank list; the loading layout covers the content until the callback
        // runs.
        reqBankList();
    }

    private void reqBankList(){
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("subpay_id", subpay_id + "");
        hfqHttp.post("https://www.instalment.example/c/pay/api/reqBankList/", params, requestCallBack);
    }

    /**
     * Parses the list; if parsing throws, it shows the retry layout and keeps the previous
     * bankModels. On success it hides loading, reveals the content and points both the adapter and
     * the filter at the new list.
     */
    private RequestCallBack requestCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                bankModels = JsonUtils.parseBankList(jsonObject);
            } catch(Exception e){
                e.printStackTrace();

                mLoadView.showFailLayout();
                return;
            }

            mLoadView.clearLoadingLayout();

            ll_content.setVisibility(View.VISIBLE);
            bankAdapter.setDataResource(bankModels);
            bankAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);

            mLoadView.showFailLayout();
        }
    };

    /**
     * Convenience overload used by list clicks; the recent row calls the String form directly with
     * the stored code.
     */
    private void reqBankPayChannel(BankModel bankModel){

        reqBankPayChannel(bankModel.getBank_code());
    }

    /**
     * Shows a blocking progress dialog that only channelCallBack dismisses, then posts amount,
     * subpay_id and bank_code.
     */
    private void reqBankPayChannel(String bankCode) {
        showProgress("请稍等。。。");
        HfqParams params = new HfqParams();
        params.addParameter("amount", amount + "");
        params.addParameter("subpay_id", subpay_id + "");
        params.addParameter("bank_code", bankCode);
        hfqHttp.post("https://www.instalment.example/c/pay/api/reqBankCardPayChannel/", params, channelCallBack);
    }


    private RequestCallBack channelCallBack = new HfqRequestCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            // optString yields "" when the key is absent, so the TextUtils.isEmpty check below
            // also covers a missing field.
            String channel_code = jsonObject.optString("channel_code");

            hideProgress();
            // With an empty channel_code the dialog is closed but the screen stays open, so the
            // user can choose again.
            if(!TextUtils.isEmpty(channel_code)){
                Intent intent = new Intent();
                intent.putExtra("channel_code", channel_code);
                setResult(1, intent);
                ChooseCardActivity.this.finish();
            }


        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);

            hideProgress();
        }
    };

    /**
     * Reuses one dialog and only updates its message, so repeated calls never stack dialogs.
     */
    public void showProgress(String msg) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(this);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Ends the page tracking started in onResume before handing over to the base onPause.
        MobclickAgent.onPageEnd("ChooseCardActivity");
        super.onPause();
    }


    //标题栏点击事件
    @Override
    public void click$Back(View v) {
        // Title-bar back handler; behaves like the system back key, so no result is set.
        onBackPressed();
    }

}
