/*
 * Edits either the home or the work address, chosen by the address intent extra: 1 means home and
 * 2 means work. The current value arrives in home_address or work_address and fills the field. On
 * save, a non-empty entry is posted under the matching parameter. The success callback then
 * returns it with result code 1 or 2 and closes the screen, while a failed request keeps the
 * screen open.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.utils.ToastTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 
 * @类描述：用户地址设置页面
 * @项目名称：pay
 * @包名：com.belrelix.pay.activity
 */
public class UserAddressEditActivity extends BaseActivity{
	private EditText useraddress_et; //地址
	private String address;          //地址内容
	private String type;             //跳转参数，1表示住宅地址，2表示工作地址
	private TextView address_left;   //headview文案
	
	private RequestCallBack updateUserInfoCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObj) {
			super.onCallSuccess(jsonObj);
			Intent intent = new Intent();
			intent.putExtra("user_address", address);
			// The result code matches type, so the caller can tell which address changed; any
			// other type finishes without setting a result.
			if(type.equals("1")){
				setResult(1, intent);
			}else if(type.equals("2")){
				setResult(2, intent);
			}
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useraddressedit);
		type = getIntent().getStringExtra("address");
		initView();
		initData();
	}
	
	private void initView() {
		
		address_left = (TextView)findViewById(R.id.address_left);
		useraddress_et = (EditText)findViewById(R.id.useraddress_et);
		
	}
	
	private void initData() {
		if(type.equals("1")){
			address = getIntent().getStringExtra("home_address");
			address_left.setText(R.string.user_address);
		}else if(type.equals("2")){
			address = getIntent().getStringExtra("work_address");
			address_left.setText(R.string.user_workaddress);
		}
		// The literal text null means no stored address and gives an empty field; otherwise the
		// cursor is placed after the existing text.
		if(address.equals("null")){
			useraddress_et.setText("");
		}else{
			useraddress_et.setText(address);
			useraddress_et.setSelection(address.length());
		}
		
	}

		
	@Override
	public void click$Back(View view) {
		finish();
	}
	
	public void click$SaveUserInfo(View view){
		// address is overwritten with the typed text before posting, so the success callback
		// returns exactly what was sent.
		address = useraddress_et.getText().toString();
		if(checkAddress(address)){
			HfqParams params = new HfqParams();
			if(type.equals("1")){
				params.addParameter("home_address", address);
			}else if(type.equals("2")){
				params.addParameter("work_address", address);
			}
			hfqHttp.post("http://www.rentpay.example/c/user/api/upadedetailinfo/", params, updateUserInfoCallBack);
		}
	}
	
	private boolean checkAddress(String str){
		boolean valid = true;
		// Only the empty string is rejected; text made only of spaces passes.
		if(str.equals("")){
			ToastTools.showToast(R.string.user_address_null);
			valid = false;
		}
		return valid;
	}	
	
}
