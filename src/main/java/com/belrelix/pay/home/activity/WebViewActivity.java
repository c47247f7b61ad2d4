/*
 * Shows a web page in the app with JavaScript and DOM storage turned on. The title comes from the
 * "title" extra or, without one, from the page itself. For pay pages it records the order's
 * callback address and watches navigation: reaching that address sends a local success broadcast
 * and closes the screen. Back steps through the page history before leaving.
 */
package com.belrelix.pay.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;

/**
 * A web page inside the app. Extras: "url" (the page), "title" (its title; without one the page's
 * own title is shown, as for "activity" pages), "pay_tag" (a JD pay page: when it reaches the
 * order's callback_url, "action_jdpay_success" is broadcast locally and the screen closes).
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Stays null unless "pay_tag" is present. In that case it holds the url's callback_url query
     * value, which may itself be null.
     */
    private String callbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final TextView titleTv = (TextView) findViewById(R.id.title_tv);
        String title = getIntent().getStringExtra("title");
        titleTv.setText(title != null ? title : "");
        String url = getIntent().getStringExtra("url");
        if (url != null && getIntent().getStringExtra("pay_tag") != null) {
            // Example: a url whose query contains callback_url=X sets callbackUrl to the decoded
            // value X.
            callbackUrl = Uri.parse(url).getQueryParameter("callback_url");
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String next) {
                // A prefix match, so the callback address with any query or extra path still
                // counts as success.
                if (callbackUrl != null && !callbackUrl.isEmpty() && next.startsWith(callbackUrl)) {
                    SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_jdpay_success"));
                    finish();
                    // Returning true stops the WebView from loading the callback page, because the
                    // screen is closing.
                    return true;
                }
                return false;
            }
        });
        if (title == null) {
            // Only pages opened without a title show their own title, updated as each page reports
            // it.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    titleTv.setText(pageTitle);
                }
            });
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void click$Back(View v) {
        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
