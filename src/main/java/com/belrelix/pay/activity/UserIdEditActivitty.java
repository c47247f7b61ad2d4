/*
 * Edits the user's name and ID number, pre-filled from intent extras along with flags saying
 * whether each field may be changed. On save the ID is normalised and both values are validated,
 * with a toast for the first problem found. The values are then posted. On success the sent values
 * go back to the caller with result code 0 and the screen closes.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.utils.RegexUtils;
import com.belrelix.pay.utils.ToastTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 
 * @类描述：姓名、身份证号设置页面
 * @项目名称：pay
 * @包名：com.belrelix.pay.activity
 */
public class UserIdEditActivitty extends BaseActivity{
	private EditText username_et;
	private EditText userid_et;
	private Button confirmBtn;
	
	private String name;
	private String user_id_no;
	/**
	 * Hold the values actually sent, so the success callback returns the edited text rather than
	 * the original extras.
	 */
	private String final_name; 
	private String final_user_id; 

	private String can_edit_name; // 姓名是否可编辑
	private String can_edit_id_no; // 身份证号是否可编辑
	private RequestCallBack updateUserInfoCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObj) {
			super.onCallSuccess(jsonObj);
			Intent intent = new Intent();
			intent.putExtra("name", final_name);
			intent.putExtra("user_id", final_user_id);
			// Success is reported with result code 0, unlike the address screen, which uses 1 or
			// 2.
			setResult(0, intent);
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
		setContentView(R.layout.activity_useridedit);
		name = getIntent().getStringExtra("name");
		user_id_no = getIntent().getStringExtra("user_id_no");
		can_edit_name = getIntent().getStringExtra("can_edit_name");
		can_edit_id_no = getIntent().getStringExtra("can_edit_id_no");
		initView();
		initData();
	}
	
	private void initView() {
		
		username_et = (EditText)findViewById(R.id.username_et);
		userid_et = (EditText)findViewById(R.id.userid_et);
		confirmBtn = (Button)findViewById(R.id.confirm_btn);
		
	}
	
	private void initData() {
		// Pre-filling needs both values. If either is the literal text null, both fields start
		// empty and the edit flags are not applied, so both fields stay editable.
		if(!name.equals("null") && !user_id_no.equals("null")){//有数据
			username_et.setText(name);
			username_et.setSelection(name.length());
			userid_et.setText(user_id_no);
			userid_et.setSelection(user_id_no.length());
			//是否可编辑
			if (can_edit_name.equals("0")) {
				// A flag of 0 locks the field; any other value leaves it editable.
				username_et.setEnabled(false);
			}
			if (can_edit_id_no.equals("0")) {
				userid_et.setEnabled(false);
			}
			//姓名、身份证号码都不可编辑，不显示按钮
			if (can_edit_name.equals("0") && can_edit_id_no.equals("0")) {
				// With both fields locked there is nothing to save, so the confirm button is
				// hidden.
				confirmBtn.setVisibility(View.GONE);
			}
		}else{//没数据
			username_et.setText("");
			userid_et.setText("");
		}
	}
		
	public void click$SaveUserInfo(View view){
		final_name = username_et.getText().toString();
		final_user_id = userid_et.getText().toString();
		// For an 18-character ID only the last character is upper-cased, so seventeen digits
		// followed by x are sent ending in X; other lengths go to validation unchanged.
		if(final_user_id.length()==18){
			//将最后一位字母大写
			String lastId = final_user_id.substring(17, 18);
			String id = final_user_id.substring(0, 17);
			final_user_id = id + lastId.toUpperCase();
		}
		// checkID runs first and && short-circuits, so a bad ID shows only its own toast, and the
		// name is checked only once the ID passes.
		if(checkID(final_user_id) && checkName(final_name)){
			HfqParams params = new HfqParams();
			params.addParameter("name", final_name);
			params.addParameter("userIdNo", final_user_id);
			// Same endpoint as the address screen, here sent with the name and userIdNo
			// parameters.
			hfqHttp.post("http://www.rentpay.example/c/user/api/upadedetailinfo/", params, updateUserInfoCallBack);
		}
	}
	
	@Override
	public void click$Back(View view) {
		finish();
	}
	
	private boolean checkName(String str){
		boolean valid = true;
		if(str.equals("")){
			ToastTools.showToast(R.string.apply_name_null);
			valid = false;
		}else if(!RegexUtils.checkName(str)){
			ToastTools.showToast(R.string.apply_name_worng);
			valid = false;
		}
		return valid;
	}
	
	private boolean checkID(String str){
		boolean valid = true;
		// Only the empty string counts as missing; any other text goes on to the format check in
		// RegexUtils.
		if(str.equals("")){
			//身份证号不能为空
			ToastTools.showToast(R.string.user_id_null);
			valid = false;
		}else if(!RegexUtils.checkIDNo(str)){
			//身份证格式不正确
			ToastTools.showToast(R.string.user_id_wrong);
			valid = false;
		}
		return valid;
	}	
}
