/*
 * Runs the launch screen: a one-second fade of the launcher image, a global-config request and a
 * guide-image request, then a hand-off to the next screen. onResume starts the fade and the config
 * request together. The fade's end listener is the only caller of requestBanners, so the guide
 * request always follows the animation. The config callback only writes preference values: the
 * registration pattern and three display flags. The guide callback decides where to go next. With
 * a response it opens the advertisement screen with the image URL; on failure it opens the home or
 * introduction screen, depending on the "checked" preference read in onCreate.
 */
package com.belrelix.pay.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.RegisterModel;
import com.belrelix.pay.home.model.ShowDate;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.Utils;

import org.json.JSONObject;

/**
 * 启动页面
 */
public class LaunchActivity extends BaseActivity {

    private boolean PICTUREREADY = false;
    private ImageView iv_launcher;
    private Animation animation;
    /**
     * Filled from the guide response in callBack and sent as the "imgUrl" extra; it stays "" until
     * then.
     */
    private String imgUrl = "";
    /**
     * Read from the "checked" preference in onCreate and used only when the guide request fails,
     * where true picks HomeActivity and false picks IntroduceActivity.
     */
    private boolean ISCHECKED = false;//判断是否点击了协议按钮
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        Utils.registerReceiver();
        ISCHECKED = PrefrenceUtils.getBoolean("checked",false);
        // When this instance is not the root of its task, it finishes at once so the launch flow
        // does not run a second time. Finishing inside onCreate means onResume is not called, so
        // the view and animation left unset here are never touched.
        if(!isTaskRoot()){
            finish();
            return;
        }
        iv_launcher = (ImageView) findViewById(R.id.iv_launcher);
        // Fades from half to full opacity over 1000 ms at a constant rate. Its end triggers the
        // guide request, so that request starts about one second after each onResume.
        animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requestBanners();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LaunchActivity");
        // Both requests are reissued on every resume, not only the first, because restarting the
        // animation re-arms the guide request through onAnimationEnd.
        iv_launcher.startAnimation(animation);
        requestPayment();
    }

    private RequestCallBack paymentCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            RegisterModel paren = JsonUtils.parseRegisterMode(jsonObject);
            ShowDate date = JsonUtils.parseShowDate(jsonObject);
            String regisetr = paren.getRegwx();
            // A non-empty server pattern is stored as it is; otherwise a built-in default is
            // stored, so a pattern is written under "new_register" either way.
            if(!TextUtils.isEmpty(regisetr)){
                PrefrenceUtils.put("new_register",regisetr);
            }else {
                // The default accepts 6 to 16 ASCII letters and digits that are neither all digits
                // nor all letters. For example, "abc123" matches, "123456" and "abcdef" do not,
                // and "ab12" is too short.
                String regwx = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
                PrefrenceUtils.put("new_register",regwx);
            }

            // Each flag is stored as 1 only when the server value is exactly 1, and as 0 for any
            // other value; for example, findhouse 2 stores showHouse 0. With no show data, the
            // previously stored flags are left unchanged.
            if(date != null){
                int meter = date.getMeter();
                int finhouse = date.getFindhouse();
                int pdl = date.getPdl();
                if(finhouse == 1){
                    PrefrenceUtils.put("showHouse",1);
                }else {
                    PrefrenceUtils.put("showHouse",0);
                }
                if(meter == 1){
                    PrefrenceUtils.put("showWatch",1);
                }else {
                    PrefrenceUtils.put("showWatch",0);
                }
                if(pdl == 1){
                    PrefrenceUtils.put("showPdl",1);
                }else {
                    PrefrenceUtils.put("showPdl",0);
                }

            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // On failure only the default pattern is written; the three display flags keep
            // whatever was stored before.
            String regwx = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
            PrefrenceUtils.put("new_register",regwx);
        }
    };
    private void requestPayment() {
        hfqHttp.post("https://www.paysite.example/c/globalconfig/", paymentCallBack);
    }

    private HfqRequestCallBack callBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject data) {
            super.onCallSuccess(data);
            // Converting 1 dp gives the screen's pixels per dp. Values of 3.0, or 2.625 on a 420
            // dpi screen, are above 2.5 and select "3X"; 2.0 selects "2X".
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                    getResources().getDisplayMetrics());
            String url = "";
            if (density > 2.5f) {
                url = "3X";
            } else {
                url = "2X";
            }
            // optString returns "" when the key is absent, so the advertisement screen can receive
            // an empty URL.
            imgUrl = data.optString(url);
            toAdvertise();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            Intent intent = null;
            if(ISCHECKED){
                intent = new Intent(instance, HomeActivity.class);
            }else {
                intent = new Intent(instance, IntroduceActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing removes the launch screen from the back stack, so Back from the next
            // screen does not return here.
            finish();
        }
    };

    private void requestBanners() {
        hfqHttp.post("https://www.paysite.example/c/guide/api/reqguide/", callBack);
    }

    private void toAdvertise() {
        PICTUREREADY = false;
        Intent intent = new Intent(this, AdvertiseMentActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Same fade transition and finish as the failure path, so only the destination differs.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The animation is stopped and released before System.exit(0) ends the whole process, not
        // just this activity.
        super.onBackPressed();
        if(animation != null){
            iv_launcher.clearAnimation();
            animation.cancel();
            animation = null;
        }
        System.exit(0);
    }

    @Override
    protected void onPause() {
        // Closes the page session opened in onResume under the same name.
        MobclickAgent.onPageEnd("LaunchActivity");
        super.onPause();
    }
}
