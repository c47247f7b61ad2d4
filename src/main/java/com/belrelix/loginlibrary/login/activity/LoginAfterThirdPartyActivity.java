/*
 * Shown after a third-party login that has no linked account yet. It reads the intent's action to
 * pick the title and the platform avatar drawable, shows the nickname and avatar URL from the
 * intent extras, and offers two ways on. Creating a new account opens RegisterActivity with no
 * extras. Binding an existing account opens LoginActivity with the same action plus login_source,
 * source_id and nickname. In both cases this screen closes.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.LoaderConfig;
import com.belrelix.loginlibrary.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 第三方账号登陆后绑定界面
 *
 */
public class LoginAfterThirdPartyActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backIv,ivThirdPartyAcoountPhoto;
	private TextView titleTv;
	private TextView tvThirdPartyAcoountNickname,tvCreatNewAccount,tvBindAlreadyExistAccount;
	private String action;
	private String login_source;
	private String nickname;
	private String source_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_after_third_party);
		initView();
		initData();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		ivThirdPartyAcoountPhoto = (ImageView) findViewById(R.id.iv_third_party_acoount_photo);
		tvThirdPartyAcoountNickname = (TextView) findViewById(R.id.tv_third_party_acoount_nickname);
		tvCreatNewAccount = (TextView) findViewById(R.id.tv_creat_new_account);
		tvBindAlreadyExistAccount = (TextView) findViewById(R.id.tv_bind_already_exist_account);
		tvCreatNewAccount.setOnClickListener(this);
		tvBindAlreadyExistAccount.setOnClickListener(this);
	}

	private void initData() {
		// The action names the platform; any other action leaves the title, nickname and avatar
		// unset.
		action = getIntent().getAction();
		if(action.equals("action_login_weibo")){
			setValueData(getString(R.string.weibo_login));
		}else if(action.equals("action_login_qq")){
			setValueData(getString(R.string.qq_login));
		}else if(action.equals("action_login_wechat")){
			setValueData(getString(R.string.wechat_login));
		}

	}

	private void setValueData(String title) {
		titleTv.setText(title);
		nickname = getIntent().getStringExtra("nickname");
		String heardUrl = getIntent().getStringExtra("heardUrl");
		login_source = getIntent().getStringExtra("login_source");
		source_id = getIntent().getStringExtra("source_id");
		// An empty nickname or avatar URL keeps the layout's default. Each platform passes its own
		// avatar drawable to the image loader options.
		if(!"".equals(nickname)){
			tvThirdPartyAcoountNickname.setText(nickname);
		}
		if(!"".equals(heardUrl)){
			if(action.equals("action_login_weibo")){
				ImageLoader.getInstance().displayImage(heardUrl,ivThirdPartyAcoountPhoto,LoaderConfig.getThirdPartyOptions(R.mipmap.weibo_avatar));
			}else if(action.equals("action_login_qq")){
				ImageLoader.getInstance().displayImage(heardUrl,ivThirdPartyAcoountPhoto,LoaderConfig.getThirdPartyOptions(R.mipmap.qq_avatar));
			}else if(action.equals("action_login_wechat")){
				ImageLoader.getInstance().displayImage(heardUrl,ivThirdPartyAcoountPhoto,LoaderConfig.getThirdPartyOptions(R.mipmap.weichat_avatar));
			}

		}
	}

	@Override
	public void onClick(View v) {
		 // Both branches finish this screen, so pressing back from the next screen does not return
		 // here.
		 if(v == tvCreatNewAccount){
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			finish();
		}else if(v == tvBindAlreadyExistAccount){
			 Intent intent = new Intent(this,LoginActivity.class);
			 intent.setAction(action);
			 // These extras are forwarded unchanged from the incoming intent, together with the
			 // action.
			 intent.putExtra("login_source",login_source);
			 intent.putExtra("source_id",source_id);
			 intent.putExtra("nickname",nickname);
			 startActivity(intent);
			 finish();
		 }
	}
	@Override
	public void click$Back(View view) {
		finish();
	}
}
