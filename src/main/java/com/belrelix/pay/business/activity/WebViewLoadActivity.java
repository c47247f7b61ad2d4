/*
 * Shows a single web page inside the app. toIntent packs the title, the address and the call flag
 * into the intent, and onCreate reads them back to build the page. The back arrow closes the
 * screen, and the optional title-bar button opens the customer-service call dialog.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;

/**
 * Shows the web page at "url" under the title "title"; with "showCall" the title bar offers the
 * customer-service call. Back closes the page.
 */
public class WebViewLoadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen from any context. The url must not be null, because onCreate trims it
     * without checking.
     */
    public static void toIntent(Context context, String title, String url, boolean showCall) {
        Intent intent = new Intent(context, WebViewLoadActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("showCall", showCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        WebView webView = (WebView) findViewById(R.id.mWebView);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setText("联系客服");
        // The button stays hidden unless the caller passed showCall true. The default is false
        // when the extra is missing.
        btnCall.setVisibility(getIntent().getBooleanExtra("showCall", false) ? View.VISIBLE : View.GONE);
        // trim drops stray whitespace around the address, and a missing "url" extra throws
        // NullPointerException here.
        webView.loadUrl(getIntent().getStringExtra("url").trim());
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any click here closes the
        // screen.
        finish();
    }

    public void click$Edit(View v) {
        // Opens the customer-service call dialog for the visible button labelled 联系客服.
        BusinessDialog.showCallPhoneDialog(this);
    }
}
