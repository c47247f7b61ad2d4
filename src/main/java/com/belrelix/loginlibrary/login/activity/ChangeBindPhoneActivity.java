/*
 * Confirms a phone number with an SMS code and then rebinds the signed-in account to that number.
 * The number arrives in the "Phone" extra and a countdown starts on tvSecond at once. Six typed
 * characters enable the submit button, which posts the code for verification; success chains into
 * the bind request, then jump() updates local user data and opens UserInfoActivity. When the
 * countdown stops, tvSecond offers a resend that goes through an image-captcha dialog, whose
 * responses restart the timer or report errors in the animated tvHint banner. mDialog,
 * verifyImgCode and mSecurityCountDownTimer are shared across these callbacks.
 */
package com.belrelix.loginlibrary.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonbase.UserModel;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.FileUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XVerifyCodeDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.SecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.belrelix.loginlibrary.login.http.RequestCallBackOnCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONObject;

public class ChangeBindPhoneActivity extends BaseActivity implements
		View.OnClickListener, OnDownTimerListener {
	/**
	 * phoneEt only shows the number as a disabled hint; etCode holds the code the user types.
	 */
	private EditText phoneEt, etCode;
	// 获取验证码
	private TextView tvObtainCode;
	// 登录按钮
	private Button loginBtn;
	private Button tvSecond;
	public static final String TITLE = "更换绑定手机";
	private TextView tvTitle;
	private ImageView ivBack;
	/**
	 * Sent as phone in the verify and captcha requests and as new_phone when binding; it stays
	 * null if the extra was absent.
	 */
	private String phone;
	private RelativeLayout rlInputPhone;
	// 底部提示语
	private ScaleAnimation appearAnima;
	private ProgressDialog mProgressBar;
	private ScaleAnimation fadeAnima;
	private RelativeLayout tlHint;
	private TextView tvHint;
	private ScrollView scrollView;
	// 倒计时
	private SecurityCountDownTimer mSecurityCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_new_phone);
		initView();
		initData();
	}

	private void initData() {
		tvTitle.setText(TITLE);
		phone = getIntent().getStringExtra("Phone");
		phoneEt.setHint(phone);
		phoneEt.setEnabled(false);
		class mTextWatcher implements TextWatcher {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is enabled only at exactly six characters: typing a fifth or seventh
				// disables it. The length is counted before trimming, while reqVerfiyState trims
				// what it sends.
				if (s.length() == 6) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}
		etCode.addTextChangedListener(new mTextWatcher());
	}

	private void initView() {
		tvObtainCode = (TextView) findViewById(R.id.tv_obtainCode);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);

		tlHint = (RelativeLayout) findViewById(R.id.tl_hint);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		rlInputPhone = (RelativeLayout) findViewById(R.id.rl_inputPhone);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		tvSecond = (Button) findViewById(R.id.tv_second);
		etCode = (EditText) findViewById(R.id.et_code);
		loginBtn = (Button) findViewById(R.id.login_btn);

		// tvSecond replaces the obtain-code label and serves as both the countdown display and the
		// resend button.
		tvObtainCode.setVisibility(View.INVISIBLE);
		tvSecond.setVisibility(View.VISIBLE);
		rlInputPhone.setFocusable(false);
		tvSecond.setOnClickListener(this);

		loginBtn.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// The countdown starts as soon as the views exist, so resend stays blocked until
		// onTimerStop relabels tvSecond.
		mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
		mSecurityCountDownTimer.setISNEWMODEL(true);
		mSecurityCountDownTimer.start();
	}

	@Override
	public void onClick(View v) {
		if (v == tvSecond) { // 发送验证码
			// Only the label set by onTimerStop makes a tap act; any other label makes it do
			// nothing. Clearing etCode also disables the submit button through the watcher.
			if (tvSecond.getText().toString().equals("重新获取")) {
				etCode.setText("");
				requestVerifyImg();
			}
		} else if (v == loginBtn) {
			reqVerfiyState();
		} else if (v == ivBack) {
			finish();
		}
	}

	/**
	 * 校验输入的短信验证码
	 */
	public void reqVerfiyState() {
		String verfiyCode = etCode.getText().toString().trim();
		// The request is skipped with no feedback when offline or when isFastClick reports a
		// repeated tap.
		if (SystemUtils.isNetworkConnected(this) && !SystemUtils.isFastClick()) {
			HfqParams params = new HfqParams();
			params.addParameter("phone", phone);
			params.addParameter("captcha", verfiyCode);
			hfqHttp.post("https://www.service.example/c/user/api/verifyphonecaptcha/", params,
					verfiyCallbacke);
		}
	}

	/**
	 * Success goes straight on to reqBindNewPhone; failure shows the server message in the hint
	 * banner.
	 */
	private RequestCallBack verfiyCallbacke = new HfqLoginCallBack() {

		@Override
		public void onCallSuccess(JSONObject t) {
			super.onCallSuccess(t);
			reqBindNewPhone();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			tvHint.setText(msg);
			tvHint.setBackgroundColor(getResources()
					.getColor(R.color.hint_info));
			tvObtainCode.setText("重新获取");
			tvObtainCode.setTextColor(Color.parseColor("#3cd1c1"));
			startHintAppearAnimation();
		}

	};

	/**
	 * 提交新的手机号，并且更换绑定记录
	 */
	private void reqBindNewPhone() {
		HfqParams params = new HfqParams();
		// old_phone is read from the stored user before jump() overwrites that user's phone with
		// the new number.
		params.addParameter("user_id", UserManager.getUserId());
		params.addParameter("old_phone", UserManager.getUserPhone());
		params.addParameter("new_phone", phone);
		// The dialog cannot be cancelled by the user; both bindNewPhoneCallBack branches call
		// hideProgress to close it.
		showProgress(getResources().getString(R.string.loading));
		hfqHttp.post("https://www.service.example/c/user/api/bindnewphone/", params,
				bindNewPhoneCallBack);
	}

	public RequestCallBack bindNewPhoneCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject t) {
			super.onCallSuccess(t);
			hideProgress();
			jump();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			try {
				hideProgress();
				// Exceptions while closing the dialog or enabling tvSecond are swallowed so the
				// failure path cannot crash.
				tvSecond.setEnabled(true);
			} catch (Exception e) {
			}
		}

	};

	/**
	 * 删除债权、违约记录
	 */
	private void deleteBondAndBreachRecord() {
		// Clears the in-memory records first, then deletes bond.txt on a background thread so file
		// I/O stays off the main thread.
		HfqApplication.application.clearBondAndBreach();
		// 在启动线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing is deleted when external storage is not writable; getExternalFilesDir
				// can return null, and the resulting exception is caught.
				if (FileUtils.isExternalStorageWritable()) {
					try {
						File bondFile = new File(
								getExternalFilesDir(null).getAbsolutePath(),
								"bond.txt");
						if (bondFile.exists() && bondFile.isFile()) {
							bondFile.delete();
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	private XVerifyCodeDialog mDialog;

	/**
	 * Handed to the captcha dialog; when fired it calls setVerifyImg again with the same phone and
	 * this same listener.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mDialog.setVerifyImg(phone, this);
		}
	};

	/**
	 * 显示输入验证码的弹窗
	 */
	public void requestVerifyImg() {
		EventUtils.loginGetVerifyImg(this);
		// Each call builds a fresh dialog and replaces mDialog, so the code-request callbacks
		// always act on the latest one.
		mDialog = new XVerifyCodeDialog(instance);
		mDialog.setVerifyImg(phone, clickListener);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// 点击取消
		mDialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				tvSecond.setEnabled(true);
			}
		});
		// 点击确定
		mDialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty entry keeps the dialog open with a toast. Otherwise input picks the
				// channel: at 1, its initial value, the SMS request runs; any other value runs the
				// voice-call request.
				verifyImgCode = mDialog.getVerifyCode();
				if (verifyImgCode.equals("")) {
					ToastTools.showToast("请输入图片上的数字");
				} else if (input == 1) {
					requestCode();
				} else {
					requestCallCode();
				}
			}
		});
		// Any progress dialog is closed before the captcha dialog is shown.
		hideProgress();
		mDialog.show();
	}

	/**
	 * 电话通知验证码
	 */
	private void requestCallCode() {
		EventUtils.loginGetCallCode(this);
		// Each request replaces the timer with a new, unstarted one bound to tvSecond; it only
		// starts once a response says no further image captcha is needed.
		mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
		mSecurityCountDownTimer.setISNEWMODEL(true);
		HfqParams params = new HfqParams();
		params.addParameter("phone", phone);
		params.addParameter("img_captcha", verifyImgCode);
		// type "2" marks the voice-call request; the SMS request sends no type.
		params.addParameter("type", "2");
		hfqHttp.post("https://www.service.example/c/reqcaptcha/", params, callCodeCallBack);
	}

	/**
	 * 短信获取验证码
	 */
	private void requestCode() {
		EventUtils.loginGetMsgCode(this);
		mSecurityCountDownTimer = new SecurityCountDownTimer(this, tvSecond);
		mSecurityCountDownTimer.setISNEWMODEL(true);
		HfqParams params = new HfqParams();
		params.addParameter("phone", phone);
		params.addParameter("img_captcha", verifyImgCode);
		hfqHttp.post("https://www.service.example/c/reqcaptcha/", params, codeCallBack);
	}

	/**
	 * Error code "01320017" leaves the dialog open with the server description. Any other response
	 * closes it and either reopens the captcha dialog or reveals the code field and starts the
	 * countdown.
	 */
	public RequestCallBack callCodeCallBack = new RequestCallBackOnCode() {
		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
			String code = json.optString("code", "");
			String description = json.optString("description", "");
			if ("01320017".equals(code)) {
				mDialog.setErrorMessage(description);
			} else {
				String img_captcha_required = json
						.optString("img_captcha_required");
				try {
					mDialog.dismiss();
				} catch (Exception e) {
				}
				// optString without a fallback yields "" for a missing key, so an absent flag
				// counts as not required.
				if (img_captcha_required.equals("1")) {
					requestVerifyImg();
				} else {
					// 显示验证码输入框并开始倒计时
					tvSecond.setVisibility(View.VISIBLE);
					tvSecond.setEnabled(true);
					etCode.setVisibility(View.VISIBLE);
					etCode.setFocusable(true);
					etCode.setFocusableInTouchMode(true);
					etCode.requestFocus();
					tvSecond.setTextColor(Color.parseColor("#d1d1d1"));
					tvHint.setText("语音验证码已发出，请注意接听");
					tvHint.setBackgroundColor(getResources().getColor(
							R.color.main_color));
					mSecurityCountDownTimer.start();
					startHintAppearAnimation();
				}
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			try {
				mDialog.dismiss();
				tvSecond.setEnabled(true);
				tvHint.setBackgroundColor(getResources().getColor(
						R.color.hint_info));
				// Only messages prefixed with "des" are shown, minus the prefix: "des网络错误" becomes
				// "网络错误". Other failures only close the dialog and re-enable tvSecond.
				if (arg0 == null && arg1 != null && arg1.startsWith("des")) {
					tvHint.setText(arg1.substring(3));
					startHintAppearAnimation();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Differs from the voice path in two ways: the error code also clears verifyImgCode, and a
	 * required image captcha opens ApplyActivity instead of reopening the dialog.
	 */
	public RequestCallBack codeCallBack = new RequestCallBackOnCode() {

		@Override
		public void onCallSuccess(JSONObject json) {
			super.onCallSuccess(json);
			String code = json.optString("code", "");
			String description = json.optString("description", "");
			if ("01320017".equals(code)) {
				verifyImgCode = "";
				mDialog.setErrorMessage(description);
			} else {
				String img_captcha_required = json
						.optString("img_captcha_required");
				try {
					mDialog.dismiss();
				} catch (Exception e) {
				}
				if (img_captcha_required.equals("1")) {
					Intent intent = new Intent(instance, ApplyActivity.class);
					startActivity(intent);
				} else {
					tvSecond.setVisibility(View.VISIBLE);
					etCode.setVisibility(View.VISIBLE);
					etCode.setFocusable(true);
					etCode.setFocusableInTouchMode(true);
					etCode.requestFocus();
					tvSecond.setTextColor(Color.parseColor("#d1d1d1"));
					tvHint.setText("短信验证码已发出，请注意查收");
					tvHint.setBackgroundColor(getResources().getColor(
							R.color.main_color));
					mSecurityCountDownTimer.start();
					startHintAppearAnimation();
				}
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			try {
				mDialog.dismiss();
				tvSecond.setEnabled(true);
				if (arg0 == null && arg1 != null && arg1.startsWith("des")) {
					tvHint.setBackgroundColor(getResources().getColor(
							R.color.hint_info));
					tvHint.setText(arg1.substring(3));
					startHintAppearAnimation();
				}
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Set from the dialog's positive button and sent as img_captcha in both code requests.
	 */
	private String verifyImgCode;
	private int input = 1;

	/**
	 * 开始动画 - 出现提示语
	 */
	private void startHintAppearAnimation() {
		// Clearing any running animation lets a new hint restart from the beginning.
		tvHint.clearAnimation();
		if (appearAnima == null) {
			// Grows the banner's height from zero to full over 1.5 s, pivoting at the top-left by
			// default; its end triggers startFadeAnimation.
			appearAnima = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			appearAnima.setDuration(1500);
			appearAnima.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startFadeAnimation();
				}
			});
		}
		tvHint.setAnimation(appearAnima);
		tvHint.setVisibility(View.VISIBLE);
		appearAnima.start();
	}

	/**
	 * 开始动画 - 消散提示语
	 */
	private void startFadeAnimation() {
		tvHint.clearAnimation();
		if (fadeAnima == null) {
			// Shrinks the height back to zero over 5 s, then hides the banner, so each hint stays
			// visible for about 6.5 s in total.
			fadeAnima = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
			fadeAnima.setDuration(5000);
			fadeAnima.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tvHint.setVisibility(View.INVISIBLE);
				}
			});
		}
		tvHint.setAnimation(fadeAnima);
		fadeAnima.start();
	}

	@Override
	public void onTimerStop() {
		// The finished timer is dropped; the next code request creates a new one.
		mSecurityCountDownTimer = null;
		tvSecond.setText("重新获取");
		tvSecond.setTextColor(Color.parseColor("#3cd1c1"));
	}

	/**
	 * Local cleanup and the event report come before the stored user is updated; finish() removes
	 * this screen so Back skips it.
	 */
	private void jump() {
		deleteBondAndBreachRecord();
		EventUtils.changePhone(this, 1);
		// 将更换的手机号保存到本地用户信息中
		UserModel user = UserManager.getUser();
		user.setPhone(phone);
		// Persisting the updated user lets later reads of UserManager see the new number.
		UserManager.saveUser(user);
		Intent intent = new Intent(instance, UserInfoActivity.class);
		startActivity(intent);
		finish();
	}

	public void showProgress(String msg) {
		// The dialog is created once and reused, and only its message changes between calls.
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialog(instance);
			mProgressBar.setCancelable(false);
		}
		mProgressBar.setMessage(msg);
		mProgressBar.show();
	}

	public void hideProgress() {
		if (mProgressBar != null) {
			try {
				// Dismiss errors are ignored, for example when the window is already gone.
				mProgressBar.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
