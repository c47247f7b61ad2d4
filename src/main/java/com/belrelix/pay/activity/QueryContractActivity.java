/*
 * Loads a contract page into a WebView from a URL that the starting intent passes under
 * CONTRACT_URL.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belrelix.pay.R;

/**
 * @包名：com.belrelix.pay.activity
 * @类名：QueryContractActivity
 * @描述：在网页中显示合同
 */
public class QueryContractActivity extends BaseActivity{
	private WebView wvContract;
	/**
	 * Intent extra key that callers must use to supply the page URL.
	 */
	public static final String CONTRACT_URL = "contractUrl";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_contract);
		initView();
		initData();
	}
	public void initView(){
		
		wvContract = (WebView) findViewById(R.id.wv_contract_show);
		
	}
	
	public void initData(){
		
		String url = getIntent().getStringExtra(CONTRACT_URL);
		// A missing or empty URL leaves the WebView blank; initView must run first so wvContract
		// is set.
		if(!TextUtils.isEmpty(url)){
			wvContract.loadUrl(url);
		}
	}
}
