/*
 * Shows a loan agreement page that the server renders as HTML, inside a WebView. A caller packs
 * the title, amount, days, bank token and api_url into a Bundle and starts the screen with
 * toIntent. onCreate binds the views, copies the Bundle values into fields, and then requests the
 * page from the gateway, sending those same values as parameters. On success the returned HTML
 * string is rendered in the WebView, and on either outcome the progress bar is hidden.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class ProtocolWebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private Button   btnCall;
    private WebView mWebView;

    private String mLoan_amount;
    private String mLoan_days;
    private String mBankToken;
    private String mApi_url;
    private String mTitle;

    /**
     * Wraps the caller's Bundle under the "data" extra, which is the same key initData reads back.
     */
    public static void toIntent(Context context, Bundle bundle){
        Intent intent = new Intent(context, ProtocolWebViewActivity.class);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // initView must run first because initData writes into tvTitle and the request callback
        // loads HTML into mWebView.
        initView();
        initData();
        initRequest();
    }

    private void initData(){
        Bundle bundle = getIntent().getBundleExtra("data");
        // With no Bundle every field stays null and the title keeps its layout text; initRequest
        // still runs afterwards with those null values.
        if(null == bundle) return;
        mTitle = bundle.getString("title");
        mLoan_amount = bundle.getString("loan_amount");
        mLoan_days = bundle.getString("loan_days");
        mBankToken = bundle.getString("bank_token");
        mApi_url = bundle.getString("api_url");
        tvTitle.setText(mTitle);
    }

    private void initRequest(){
        showXProgressBar();
        HfqParams params = new HfqParams();
        params.addParameter("loan_amount",mLoan_amount);
        params.addParameter("loan_days",mLoan_days);
        params.addParameter("bank_token",mBankToken);
        params.addParameter("api_url",mApi_url);
        // All four values, api_url included, go to one fixed gateway address as parameters. The
        // String callback type makes responseInfo.result the raw response body.
        hfqHttp.get("https://gateway.lender.example/c/pdl",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hiddenXProgressBar();
                String htmlData = responseInfo.result;
                // The HTML is loaded as-is with no base URL, so it needs no data URL escaping.
                mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the spinner is hidden, so the WebView stays empty and nothing
                // retries.
                hiddenXProgressBar();
            }
        });
    }


    private void initView(){
        mWebView = (WebView) findViewById(R.id.mWebView);
        // DOM storage is enabled so scripts in the loaded page can use web storage.
        mWebView.getSettings().setDomStorageEnabled(true);
        //隐藏滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setText("联系客服");
        // The shared header button is relabelled for customer service but kept hidden.
        btnCall.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Opens BusinessDialog's call-phone dialog, using this activity as its context.
     */
    public void click$Edit(View v){
        BusinessDialog.showCallPhoneDialog(this);
    }
}
