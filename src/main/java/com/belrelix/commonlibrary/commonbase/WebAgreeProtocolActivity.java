/*
 * Shows an agreement page in a WebView: onCreate binds the WebView, then posts a global-config
 * request, and the success callback reads the agreement address from the response and loads it.
 */
package com.belrelix.commonlibrary.commonbase;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrelix.pay.R;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class WebAgreeProtocolActivity extends BaseActivity {
    
    private WebView wvAgree;
    
    public static final String LOGIN_PROTOCOL = "login_protocol";
    public static final String APPLY_PROTOCOL = "apply_protocol";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the WebView, and initView must run
        // before loadData so that wvAgree is bound when the response arrives.
        setContentView(R.layout.activity_web_agree_protocol);
        initView();
        loadData();
    }

    private void loadData() {
        HfqParams params = new HfqParams();
        // The params object is empty, so the request carries no fields of its own.
        hfqHttp.post("http://www.payapp.example/c/globalconfig/", params, protocolCallback);
        
    }

    private void initView() {
        wvAgree = (WebView) findViewById(R.id.wv_login_agree_protocol);
    }
    
    private RequestCallBack protocolCallback = new HfqRequestCallBack() {
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Reads agreement_path from the register object of the response and loads it.
            String url = jsonObject.optJSONObject("register").optString("agreement_path");
            wvAgree.loadUrl(url);
        }

        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

}
