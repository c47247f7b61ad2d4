/*
 * Shows a full-width dialog with a captcha image loaded over HTTP for a phone number, an input box
 * for the typed code, and two buttons whose labels and click handlers the caller sets. The
 * constructor inflates the layout and binds the views. The chained button setters attach
 * behaviour, setVerifyImg loads the image, and getVerifyCode reads the entry when a click is
 * handled.
 */
package com.belrelix.pay.widget.citylist;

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
import com.belrelix.pay.utils.SystemUtils;
import com.lidroid.xutils.BitmapUtils;

public class XVerifyCodeDialog extends Dialog {
	private View view;
	private Context mContext;
	private Button positiveBtn, negativeBtn;
	private ImageView verify_img;
	private EditText verify_et;

	/**
	 * The context must be an Activity, because initView casts it to read the display width; any
	 * other Context throws ClassCastException.
	 */
	public XVerifyCodeDialog(Context context) {
		super(context, R.style.DialogTheme);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		view = View.inflate(context, R.layout.verifycode_dialog_layout, null);
		positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		negativeBtn = (Button) view.findViewById(R.id.negative_btn);
		verify_img = (ImageView) view.findViewById(R.id.verify_img);
		verify_et = (EditText) view.findViewById(R.id.verify_et);

		// 获取Dialog布局
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display device = windowManager.getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, so the
		// dialog spans the screen.
		lp.width = device.getWidth();
		setContentView(view);
	}

	public XVerifyCodeDialog setPositiveButton(
			android.view.View.OnClickListener clickListener) {
		// Overloads funnel down: this form uses the platform OK string, the resource form resolves
		// text through mContext, and only the String form touches the button.
		setPositiveButton(android.R.string.ok, clickListener);
		return this;
	}

	public XVerifyCodeDialog setPositiveButton(int resId,
			android.view.View.OnClickListener clickListener) {
		setPositiveButton(mContext.getString(resId), clickListener);
		return this;
	}

	public XVerifyCodeDialog setPositiveButton(String text,
			android.view.View.OnClickListener clickListener) {
		positiveBtn.setOnClickListener(clickListener);
		positiveBtn.setText(text);
		return this;
	}

	public XVerifyCodeDialog setNegativeButton(
			android.view.View.OnClickListener clickListener) {
		setNegativeButton(android.R.string.cancel, clickListener);
		return this;
	}

	public XVerifyCodeDialog setNegativeButton(int resId,
			android.view.View.OnClickListener clickListener) {
		setNegativeButton(mContext.getString(resId), clickListener);
		return this;
	}

	public XVerifyCodeDialog setNegativeButton(String text,
			android.view.View.OnClickListener clickListener) {
		negativeBtn.setOnClickListener(clickListener);
		negativeBtn.setText(text);
		return this;
	}

	public void setVerifyImg(String phoneNum,
			android.view.View.OnClickListener clickListener) {
		// Uri.encode escapes the phone number for the query string, and the millisecond timestamp
		// gives each call a distinct URL, so an image cached for an earlier URL is not reused.
		String imgURL = "http://www.captcha-service.example/c/reqimgcaptcha/?platform=android&appver="
				+ SystemUtils.getAppVersionCode()
				+ "&phone="
				+ Uri.encode(phoneNum)
				+ "&time=" + System.currentTimeMillis();
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		// On a failed load, the verifyimg_failure drawable is shown in place of the captcha.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.verifyimg_failure);
		// RGB_565 uses 2 bytes per pixel instead of 4, halving memory but dropping alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(verify_img, imgURL);
		// The listener is set on the image itself, so tapping the captcha runs the caller's code.
		verify_img.setOnClickListener(clickListener);
	}

	public String getVerifyCode() {
		// Returns the text exactly as typed, untrimmed, and an empty string when nothing was
		// entered.
		return verify_et.getText().toString();
	}
}
