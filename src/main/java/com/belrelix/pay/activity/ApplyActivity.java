/*
 * Collects an instalment application (name, phone, verification code, address, rent, payment plan,
 * rent date, city) and posts it. On success the returned user is saved, a local broadcast
 * announces the application and the home screen opens. The verification code is sent by SMS first
 * and by voice call after that, and the input counter decides which. When the server asks for an
 * image code, a dialog collects it and resends the same kind of request. The date picker, spinner
 * and city list fill fields that click$Confirm reads and validates before requestApply runs.
 */
package com.belrelix.pay.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.interfaces.OnDownTimerListener;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.UserModel;
import com.belrelix.pay.timer.CallSecurityCountDownTimer;
import com.belrelix.pay.timer.SecurityCountDownTimer;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.RegexUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.widget.XVerifyCodeDialog;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONObject;

/**
 *
 * @Description: 申请会分期额度
 */
public class ApplyActivity extends BaseActivity implements OnDownTimerListener, AdapterView.OnItemSelectedListener {

	private EditText phone_num, name_text, address_text, rent_text, code_text;
	private Button code_btn;
	private TextView rent_Date,city;
	private String phone, user_name, payment, rent, address, pay_date, captcha, mPhone, mcity;
	private SecurityCountDownTimer mSecurityCountDownTimer;
	private CallSecurityCountDownTimer mCallSecurityCountDownTimer;
	private XVerifyCodeDialog mdialog;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner positions 0 to 2 map to these labels, and the selected position, not the label, is
	 * what gets sent as payment.
	 */
	private String form[] = { "押一付三", "押一付六", "押一付一年" };
	private DatePickerDialog dialog;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * spinner_pay holds the selected plan index (0 to 2). rent_num holds the rent in fen after
	 * conversion.
	 */
	private int spinner_pay, rent_num;
	private String mClientId;
	private TextView tvApplyAgree;		//会分期用户服务协议

	private String mCode;
	/**
	 * While this is 1 the next code request goes by SMS. It is incremented after an SMS is sent,
	 * so later sends and image-code retries use voice.
	 */
	private int input = 1;
	/**
	 * The image code the user typed. It is null until the dialog is first confirmed and is sent
	 * with every code request.
	 */
	private String vetifyImgCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyhfq);
		// The push client id is fetched once here and later sent with the application.
		mClientId = PushManager.getInstance().getClientid(instance);
		initView();
		initHtmlProtocol();
		initClick();
	};

	/**
	 * 文字颜色处理
	 */
	private void initHtmlProtocol() {
		String html = "<html><head><title></title></head><body><span>" +
				"<font color=\"#999999\">温馨提示：未注册会分期账号的手机号，提交时将自动注册，且代表您已同意</span>" +
				"<span><font color=\"#2ec1b0\">《会分期用户服务协议》</span></body></html>";
		tvApplyAgree.setText(Html.fromHtml(html));
	}

	/**
	 * 会分期用户服务协议
	 */
	private void initClick() {
		tvApplyAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(instance, WebAgreeProtocolActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The request code is not checked. The only activity started for a result here is the
			// city list, so a picked city is applied only when it comes back with result code 0.
			if (resultCode == 0) {
				Bundle b = data.getExtras(); // data为B中回传的Intent
				String str = b.getString("city");// 得到新Activity关闭后返回的数据
				city.setText(str);
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		spinner = (Spinner) findViewById(R.id.spinner);
		rent_Date = (TextView) findViewById(R.id.rent_date);
		// Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so the fifth of
		// March shows month 3, day 5 as "-3-5".
		rent_Date.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
		code_text =  (EditText) findViewById(R.id.code_text);
		phone_num = (EditText) findViewById(R.id.phone_num);
		name_text = (EditText) findViewById(R.id.name_text);
		address_text = (EditText) findViewById(R.id.address_text);
		rent_text = (EditText) findViewById(R.id.rent_text);
		code_btn = (Button) findViewById(R.id.code_btn);
		city = (TextView) findViewById(R.id.cityName);
		tvApplyAgree = (TextView) findViewById(R.id.tv_apply_agree_protocol);
		/** 判断是否登陆 **/
		if (UserManager.isLogin()) {
			phone_num.setEnabled(false);
			phone_num.setText(UserManager.getUserPhone());
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, form);
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * 申请按钮
	 */
	public void click$Confirm(View v) {
		user_name = name_text.getText().toString().trim();
		phone = phone_num.getText().toString().trim();
		captcha = code_text.getText().toString().trim();
		address = address_text.getText().toString().trim();
		rent = rent_text.getText().toString().trim();
		pay_date = rent_Date.getText().toString().trim();

		// The plan index is sent as text, for example the second option sends "1".
		payment = spinner_pay + "";
		// Rent is typed in yuan and sent in fen, so "35" becomes "3500". Text that is not a
		// number, or an amount that does not fit in whole fen, is rejected with a toast.
		if (!rent.equals("")) {
			try {
				// "12.345" becomes 1234.5 and intValueExact throws ArithmeticException; "abc"
				// throws NumberFormatException. Amounts beyond the int range also throw
				// ArithmeticException.
				rent_num = new BigDecimal(rent).movePointRight(2).intValueExact();  // 转换为分
			} catch (NumberFormatException e) {
				ToastTools.showToast("请输入正确的租金");
				return;
			} catch (ArithmeticException e) {
				ToastTools.showToast("请输入正确的租金");
				return;
			}
			// Empty rent skips conversion and stays "" so that checkRent reports it.
			rent = rent_num + "";
		}

		mcity = city.getText().toString();

		// && short-circuits, so only the first failing check shows its toast, in this order: name,
		// rent, address, date, code, city. The phone is length-checked only when a code is sent.
		if (checkName(user_name)
				&& checkRent(rent)
				&& checkAddress(address)
				&& checkDate(pay_date)
				&& checkCode() && checkCity(mcity)
			) {

				requestApply();

		}
	}

	/**
	 * 获取额度
	 */
	private void requestApply() {
		
		// Every value comes from the last click$Confirm. The captcha is the raw text from the code
		// field.
		HfqParams params = new HfqParams();
		params.addParameter("user_name", user_name);
		params.addParameter("phone", phone);
		params.addParameter("captcha", captcha);
		params.addParameter("address", address);
		params.addParameter("rent", rent);
		params.addParameter("payment", payment);
		params.addParameter("pay_date", pay_date);
		params.addParameter("city", mcity);
		params.addParameter("clientId", mClientId);
		hfqHttp.post("https://www.payservice.example/c/intent/api/apply/", params, applyCallBack);

	}

	/**
	 * 时间选择器
	 */
	public void click$ApplyDate(View v) {
		// The picker always opens on the date the calendar field held at creation, not on the date
		// last picked, because calendar is never updated.
		dialog = new DatePickerDialog(ApplyActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						rent_Date.setText(year + "-" + (month + 1) + "-" + day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();

	}

	/**
	 * 发送验证码
	 */
	public void click$SendVerifyCode(View v) {
		// The same button sends an SMS code while input is 1 and a voice code after that.
		if (checkPhone()) {
			if (input == 1) {
				MobclickAgent.onEvent(instance, "verifycode_btn");
				code_text.requestFocus();
				requestCode();
			} else {
				MobclickAgent.onEvent(instance, "callverifycode_btn");
				code_text.requestFocus();
				requestCallCode();// 请求语音验证码
			}
		}
	}

	/**
	 * 监测手机号
	 * 
	 * @return
	 */
	private boolean checkPhone() {
		boolean isPhone = false;
		mPhone = phone_num.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass.
		if (mPhone.length() != 11) { 
			ToastTools.showToast(R.string.phone_error);
		} else {
			isPhone = true;
		}
		return isPhone;
	}

	/**
	 * 判断验证码是否已输入
	 * 
	 * @return
	 */
	private boolean checkCode() {
		boolean isCode = false;
		// mCode is stored, but the application sends captcha, which click$Confirm reads
		// separately.
		mCode = code_text.getText().toString().trim();
		if (TextUtils.isEmpty(mCode)) {
			ToastTools.showToast(R.string.code_error);
		} else {
			isCode = true;
		}
		return isCode;
	}

	/**
	 * 验证姓名
	 */
	private boolean checkName(String user_name) {

		if (user_name.equals("")) {
			ToastTools.showToast(R.string.apply_name_null);
			return false;
		} 

		if(!RegexUtils.checkName(user_name)){
			ToastTools.showToast(R.string.apply_name_worng);
			return false;
		}
		return true;
	}

	/**
	 * 验证租金
	 */
	private boolean checkRent(String rent) {

		if (rent.equals("")) {
			ToastTools.showToast(R.string.apply_rent_null);
			return false;
		} else
			return true;
	}

	/**
	 * 验证地址
	 */
	private boolean checkAddress(String address) {

		if (address.equals("")) {
			ToastTools.showToast(R.string.apply_address_null);
			return false;
		} else
			return true;
	}

	/**
	 * 验证入住时间
	 */
	private boolean checkDate(String pay_date) {

		if (pay_date.equals("")) {
			ToastTools.showToast(R.string.apply_time_null);
			return false;
		} else
			return true;
	}

	/**
	 * 验证城市
	 */
	private boolean checkCity(String mcity)
	{
		if(mcity.equals(""))
		{
			ToastTools.showToast(R.string.apply_city_null);
			return false;
		}else
		return true;
	}

	/**
	 * 获取短信验证码
	 */
	private void requestCode() {
		// The timer is created before the request so codeCallBack can start it, and it starts only
		// once the code has actually been sent.
		mSecurityCountDownTimer = new SecurityCountDownTimer(this, code_btn);

		HfqParams params = new HfqParams();
		params.addParameter("phone", mPhone);
		params.addParameter("img_captcha", vetifyImgCode);
		hfqHttp.post("https://www.payservice.example/c/reqcaptcha/", params, codeCallBack);
	}

	/**
	 * 获取语音验证码
	 */
	private void requestCallCode() {
		// This timer is created before posting for the same reason; callCodeCallBack starts it on
		// a successful send.
		mCallSecurityCountDownTimer = new CallSecurityCountDownTimer(this, code_btn);

		HfqParams params = new HfqParams();
		params.addParameter("phone", mPhone);
		params.addParameter("img_captcha", vetifyImgCode);  
		params.addParameter("type", "2");
		hfqHttp.post("https://www.payservice.example/c/reqcaptcha/", params, callCodeCallBack);
	}

	/**
	 * 申请成功
	 */
	private RequestCallBack applyCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonData) {
			super.onCallSuccess(jsonData);
			UserModel userModel = JsonUtils.parseUserModel(jsonData);
			// The user is saved before the broadcast is sent and before the home screen opens.
			UserManager.saveUser(userModel);
			SystemUtils.getLocalBroadcastManager(ApplyActivity.this.instance)
					.sendBroadcast(new Intent("action_applied_success"));
			startActivity(new Intent(ApplyActivity.this,HomeActivity.class));
			finish();
		}

		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
		}
		
	};

	/**
	 * 获取验证码
	 */
	public RequestCallBack codeCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			String errorCode = jsonObject.optString("code", "");
			String description = jsonObject.optString("description");
			// On this server code the stored image code is cleared and a new image dialog opens,
			// so the retry sends a freshly typed image code.
			if ("01320017".equals(errorCode)) {
				vetifyImgCode = "";
				ToastTools.showToast(description);
				requestVerifyImg();
			} else {
				// The server wants an image code first; the dialog's confirm button resends the
				// SMS request with it.
				if (jsonObject.optString("img_captcha_required").equals("1")) //获取图片验证码
				{
					requestVerifyImg();
				} else {
					code_btn.setEnabled(false);
					mSecurityCountDownTimer.start();
					ToastTools.showToast("验证码已发出，请注意接收");
					// After the first SMS goes out input becomes 2, so the next tap on the code
					// button requests a voice code.
					input++;
				}
			}

		};

		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
			// Re-enabling the button after a network failure lets the user try again.
			code_btn.setEnabled(true);
		}
	};
	
	/**
	 * 获取语音验证码
	 */
	public RequestCallBack callCodeCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			String errorCode = jsonObject.optString("code", "");
			String description = jsonObject.optString("description");
			// Unlike the SMS path, vetifyImgCode is not cleared here; confirming the new dialog
			// overwrites it.
			if ("01320017".equals(errorCode)) {
				ToastTools.showToast(description);
				requestVerifyImg();
			} else {
				if (jsonObject.optString("img_captcha_required").equals("1")) //获取图片验证码
				{
					requestVerifyImg();
				} else {
					code_btn.setEnabled(false);
					mCallSecurityCountDownTimer.start();
					// input is not changed here, so later sends stay on the voice path.
					ToastTools.showToast("语音验证码已发出，请注意接听");
				}
			}
		};

		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
			code_btn.setEnabled(true);
		}
	};

	@Override
	public void onTimerStop() {
		// Only the SMS timer reference is cleared. The button is relabelled for a voice request,
		// which matches input being above 1 after an SMS has been sent.
		mSecurityCountDownTimer = null;
		code_btn.setEnabled(true);
		code_btn.setText("获取语音验证码");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 map to themselves, and any other position maps to 2.
		if (position == 0) {
			spinner_pay = 0;
		} else if (position == 1) {
			spinner_pay = 1;
		} else {
			spinner_pay = 2;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		
	}

	/**
	 * 选择城市
	 */
	public void click$chooseCity(View v)
	{
		Intent intent = new Intent(instance,CityListActivity.class);
		mcity = city.getText().toString();
		// With no city chosen yet, the city list gets a default current city.
		if(mcity.equals(""))
		{
			intent.putExtra("city_now","北京");
		}else
		{
			intent.putExtra("city_now",mcity);
		}
		startActivityForResult(intent,0);
	}
	
	@Override
	public void click$Back(View view) {
		// A logged-in user is sent to the introduction screen instead of this one closing; a
		// logged-out user just closes it. onBackPressed does the same.
		if (UserManager.isLogin()) {
			Intent intent = new Intent(instance, IntroduceActivity.class);
			startActivity(intent);

		} else {
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		if (UserManager.isLogin()) {
			Intent intent = new Intent(instance, IntroduceActivity.class);
			startActivity(intent);

		} else {
			finish();
		}
	}

	/**
	 * 刷新图片验证码
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			phone = phone_num.getText().toString().trim();
			// The listener passes itself, so every refreshed image keeps the same refresh handler.
			mdialog.setVerifyImg(phone, this);

		}
	};

	/**
	 * 弹出图片验证码对话框
	 */
	public void requestVerifyImg() {
		// Each call builds a new dialog, and mdialog always points to the latest one, which
		// clickListener refreshes.
		mdialog = new XVerifyCodeDialog(this.instance);
		phone = phone_num.getText().toString().trim();
		mdialog.setVerifyImg(phone, clickListener);
		mdialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				code_btn.setEnabled(true);
			}
		});
		mdialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while a request is pending; the negative button is
				// what re-enables it.
				code_btn.setEnabled(false);
				vetifyImgCode = mdialog.getVerifyCode();
				if (vetifyImgCode.equals("")) {
					ToastTools.showToast("请输入图片上的数字");
					return;
				} else {
					// The retry repeats the kind of request that asked for the image code, chosen
					// by input.
					if (input == 1) {
						requestCode();
					} else {
						requestCallCode();
					}
					mdialog.dismiss();
				}
			}
		});
		mdialog.show();
	}

}
