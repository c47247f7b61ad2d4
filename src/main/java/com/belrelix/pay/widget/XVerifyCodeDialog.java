/*
 * Dialog that shows a captcha image, a text field for the code and two buttons. The constructor
 * inflates the layout and stretches the window to the display width. The button setters return the
 * dialog so calls can be chained before show(). setVerifyImg loads a fresh captcha image into the
 * view, and getVerifyCode reads what the user typed.
 */
package com.belrelix.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrelix.pay.R;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.lidroid.xutils.BitmapUtils;

public class XVerifyCodeDialog extends Dialog {
	private Context mContext;
	private View view;
	private Button positiveBtn;
	private Button negativeBtn;
	private ImageView verify_img;
	private EditText verify_et;

	/**
	 * The context must be an Activity, because initView casts it to one to reach the window
	 * manager.
	 */
	public XVerifyCodeDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		initView(context);
	}

	private void initView(Context mContext) {
		view = View.inflate(mContext, R.layout.verifycode_dialog_layout, null);
		positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		negativeBtn = (Button) view.findViewById(R.id.negative_btn);
		verify_img = (ImageView) view.findViewById(R.id.verify_img);
		verify_et = (EditText) view.findViewById(R.id.verify_et);

		// 定义Dialog布局和参数
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sets the dialog's width attribute to the display width in pixels.
		lp.width = (int) (display.getWidth()); // 设置宽度
		setContentView(view);

	}

	/**
	 * The overloads chain from the resource id to the string version; this one uses the platform's
	 * OK label.
	 */
	public XVerifyCodeDialog setPositiveButton(View.OnClickListener listener) {
		this.setPositiveButton(android.R.string.ok, listener);
		return this;

	}

	public XVerifyCodeDialog setPositiveButton(int resId, View.OnClickListener listener) {
		this.setPositiveButton(mContext.getString(resId), listener);
		return this;

	}

	/**
	 * The listener replaces any earlier one. The button does not dismiss the dialog itself, so the
	 * listener must do that if needed.
	 */
	public XVerifyCodeDialog setPositiveButton(String content,
											   final View.OnClickListener listener) {
		positiveBtn.setOnClickListener(listener);
		positiveBtn.setText(content);
		return this;
	}

	/**
	 * Same chain as the positive button, defaulting to the platform's Cancel label.
	 */
	public XVerifyCodeDialog setNegativeButton(View.OnClickListener listener) {
		this.setNegativeButton(android.R.string.cancel, listener);
		return this;

	}

	public XVerifyCodeDialog setNegativeButton(int resId, View.OnClickListener listener) {
		this.setNegativeButton(mContext.getString(resId), listener);
		return this;

	}

	public XVerifyCodeDialog setNegativeButton(String content,
											   final View.OnClickListener listener) {
		negativeBtn.setOnClickListener(listener);
		negativeBtn.setText(content);
		return this;
	}

	public void setVerifyImg(final String phone, final View.OnClickListener listener) {
		// The current time makes each call's URL distinct, so a new captcha is requested instead
		// of reusing the previous image. The phone value is URL-encoded.
		String url = "http://www.paycompany.example/c/reqimgcaptcha/?platform=android&appver="
				+ SystemUtils.getAppVersionCode() + "&phone=" + Uri.encode(phone) + "&time=" + System.currentTimeMillis();
		// Each call creates its own loader. A failed load shows verifyimg_failure, and RGB_565
		// uses 2 bytes per pixel instead of 4.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.verifyimg_failure);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(verify_img, url);
		// The listener goes on the image itself, so tapping the captcha runs it.
		verify_img.setOnClickListener(listener);
	}

	/**
	 * Returns the raw text without trimming; it is an empty string when nothing was typed.
	 */
	public String getVerifyCode() {
		return verify_et.getText().toString();
	}
}
