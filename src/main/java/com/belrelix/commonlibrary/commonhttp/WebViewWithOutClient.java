/*
 * Shows a web page with a title bar in its own activity, setting no WebViewClient on the WebView.
 * intentTo packs a URL and title into a Bundle and starts the activity through BaseActivity;
 * onCreate reads both back, enables JavaScript, may switch to software rendering, then loads the
 * URL. onResume and onPause report page start and end to Umeng analytics under a fixed page name.
 */
package com.belrelix.commonlibrary.commonhttp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class WebViewWithOutClient extends BaseActivity {

	/**
	 * param[0] is the URL and param[1] the title; passing fewer than two values throws
	 * ArrayIndexOutOfBoundsException before anything starts.
	 */
	public static void intentTo(Context context, String... param) {
		Bundle bundle = new Bundle();
		bundle.putString("url", param[0]);
		bundle.putString("title", param[1]);
		baseIntentTo(context, WebViewWithOutClient.class, bundle);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webwithoutclient);
		// 获得跳转标题
		String title = getIntent().getStringExtra("title");
		// A missing title leaves the layout's own text.
		if (title != null) {
			((TextView) findViewById(R.id.title_tv)).setText(title);
		}

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		boolean meetApiLevel11 = Build.VERSION.SDK_INT >= 11;
		boolean shouldDisableHardwareRender = H5WebViewRenderPolicy.shouldDisableHardwareRenderInLayer();
		// Software layering applies only when H5WebViewRenderPolicy asks for it and the device is
		// API 11 or later; any exception is printed and the default layer type stays.
		if (shouldDisableHardwareRender && meetApiLevel11) {
			try {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception globalException) {
				globalException.printStackTrace();
			}
		}

		// 获得跳转连接
		String url = getIntent().getStringExtra("url");

		// A missing URL leaves the WebView blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WebViewWithOutClient"); // 统计页面
	}

	@Override
	protected void onPause() {
		// Page end is reported before super.onPause, matching onResume, which reports start after
		// super.onResume.
		MobclickAgent.onPageEnd("WebViewWithOutClient");
		super.onPause();
	}

	@Override
	public void click$Back(View v) {
		onBackPressed();
	}
}
