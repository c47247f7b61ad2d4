/*
 * Splash advertisement screen that shows the image whose URL arrives in the "imgUrl" extra and
 * fades the layout in. It then counts down four seconds before replacing itself with either the
 * home screen or the introduction screen. The preference that picks the target is read once in
 * onCreate, and onDestroy cancels the countdown so a splash that is left early never launches the
 * next screen.
 */
package com.belrelix.pay.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.ImageLoaderUtils;
import com.belrelix.commonlibrary.commonutil.LoaderConfig;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.umeng.analytics.MobclickAgent;

public class AdvertiseMentActivity extends BaseActivity {
    private CountDownTimer timer;
    private TextView tv_number;
    /**
     * Copy of the "checked" preference, false when it was never stored; true routes to
     * HomeActivity and false to IntroduceActivity.
     */
    private boolean ISCHECKED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        RelativeLayout rl_advertisement = (RelativeLayout) findViewById(R.id.rl_advertisement);

        ImageView iv_launch = (ImageView) findViewById(R.id.iv_launch);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        ImageLoaderUtils.displayImage(imgUrl,iv_launch, LoaderConfig.getAdconfigImgOption());
        tv_number = (TextView) findViewById(R.id.tv_number);


        Animation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        rl_advertisement.startAnimation(animation);
        //是否是第一次安装，用于判断引导页，主页
        ISCHECKED = PrefrenceUtils.getBoolean("checked", false);
        //启动倒计时
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 3999 ms remaining shows 3 and 999 ms shows 0.
                tv_number.setText("" + l / 1000);
            }

            @Override
            public void onFinish() {
                tv_number.setText("0");
                Intent secondIntent;
                if (ISCHECKED) {
                    secondIntent = new Intent(instance, HomeActivity.class);
                } else {
                    secondIntent = new Intent(instance, IntroduceActivity.class);
                }
                startActivity(secondIntent);
                // Applies the fade transition to this switch, and finish removes the splash from
                // the back stack so Back does not return to it.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        };
        timer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AdvertiseMentActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("AdvertiseMentActivity");
        super.onPause();
    }
}
