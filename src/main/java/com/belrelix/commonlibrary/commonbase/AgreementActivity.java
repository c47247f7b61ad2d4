/*
 * Shows the privacy agreement in a WebView. onCreate binds the view and sets the title, then posts
 * a request for the global config. The callback reads the agreement path from the response's
 * "register" object, loads it and hides the progress bar shown when the request started.
 */
package com.belrelix.commonlibrary.commonbase;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 隐私协议页面
 */
public class AgreementActivity extends BaseActivity {

  private WebView wvAgree;

  /**
   * Both the success and the failure path hide the progress bar from loadData, so it is cleared
   * whatever the result.
   */
  private RequestCallBack protocolCallback = new HfqRequestCallBack() {
    @Override
    public void onCallSuccess(JSONObject jsonObject) {
      super.onCallSuccess(jsonObject);
      String url = jsonObject.optJSONObject("register")
          .optString("user_service_agreement_path");
      wvAgree.loadUrl(url);
      hiddenXProgressBar();
    }

    @Override
    public void onFailure(HttpException e, String s) {
      super.onFailure(e, s);
      hiddenXProgressBar();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_agree_protocol);
    // initView runs first so wvAgree is bound before the request callback can load a URL into it.
    initView();
    loadData();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * 加载数据
   */
  private void loadData() {
    HfqParams params = new HfqParams();
    hfqHttp.post("https://www.host.example/c/globalconfig/", params, protocolCallback);
    showXProgressBar();
  }

  private void initView() {
    wvAgree = (WebView) findViewById(R.id.wv_login_agree_protocol);
    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText("隐私协议");
  }
}
