/*
 * Shows the about screen with the app's version name and offers two actions: opening the feedback
 * screen after logging an analytics event, and calling a support number once the user confirms in
 * a dialog.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.utils.CallPhoneDialog;
import com.belrelix.pay.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
	};

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.about_us);

		TextView version_tv = (TextView) findViewById(R.id.version_tv);
		// The version name comes from SystemUtils and gets a "v" prefix, so a version name of 1.2
		// shows as "v1.2".
		version_tv.setText("v" + SystemUtils.getAppVersionName(instance));
	}

	public void jump$HomePage(View view) {

	}

	public void click$feedBack(View view) {
		MobclickAgent.onEvent(instance, "feedback_btn");
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	public void click$callPhone(View view) {
		CallPhoneDialog phoneDialog = new CallPhoneDialog(this);
		// The call is placed only from the confirm callback, so closing the dialog any other way
		// places no call.
		phoneDialog .setConfirmClickedListener(new CallPhoneDialog.ConfirmClickedListener() {  
		      
		    @Override  
		    public void confirmClicked() {
				String phone = "4001234567";
		        // ACTION_CALL dials straight away without showing the dialer, and the platform
		        // requires the CALL_PHONE permission for it.
		        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));  
		        startActivity(phoneIntent);  
		    }  
		});
		phoneDialog.show();
	};

	@Override
	public void click$Back(View view) {
		finish();
	}
}
