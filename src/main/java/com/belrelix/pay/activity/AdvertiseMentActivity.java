/*
 * Shows a launch image for four seconds with a visible countdown, then opens the home screen if
 * the user was logged in when this screen opened, or the introduction screen otherwise. The image
 * path arrives as the "filePath" intent extra. The fade-in, the login check and the countdown all
 * start in onCreate, and onDestroy cancels the timer.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.manager.UserManager;

public class AdvertiseMentActivity extends BaseActivity {

	private CountDownTimer timer;
	private TextView tv_number;
	private boolean ISLOGINED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);

		RelativeLayout rl_advertisement = (RelativeLayout) this
				.findViewById(R.id.rl_advertisement);
		ImageView iv_launch = (ImageView) this.findViewById(R.id.iv_launch);
		String filePath = getIntent().getStringExtra("filePath");
		if (!TextUtils.isEmpty(filePath)) {
			// View.setBackground exists only from API 16, so on older devices no launch image is
			// set and the layout's own background stays.
			if (Build.VERSION.SDK_INT >= 16) {
				Drawable drawable = Drawable.createFromPath(filePath);
				if (drawable != null) {
					iv_launch.setBackground(drawable);
				}
			}
		}

		tv_number = (TextView) this.findViewById(R.id.tv_number);

		Animation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		rl_advertisement.startAnimation(animation);

		// Login state is read once here, and onFinish uses this copy, so logging in or out during
		// the countdown does not change where the screen goes.
		ISLOGINED = UserManager.isLogin();

		timer = new CountDownTimer(4000, 1000) {

			@Override
			public void onFinish() {
				tv_number.setText("0");
				Intent intent = null;
				if (ISLOGINED) {
					intent = new Intent(instance, HomeActivity.class);
				} else {
					intent = new Intent(instance, IntroduceActivity.class);
				}
				AdvertiseMentActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 3999 ms left shows as "3".
				tv_number.setText(millisUntilFinished / 1000 + "");
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from opening the next screen after this activity has already
		// been destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
