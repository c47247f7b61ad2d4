/*
 * Shows a splash fade while it fetches the address of a density-specific advertisement picture and
 * caches the picture on external storage. Two flags track the one-second fade and the picture
 * step. toAdvertise is called from every completion path and opens the advertisement screen with
 * the cached file path only once both flags are set. Request, deletion and download failures still
 * mark the picture step done, so a failed network step does not block startup.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.utils.FileUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {
    private Animation animation;
    private String filePath = "";
    /**
     * Set when the animation ends. Together with PICTUREREADY it gates toAdvertise.
     */
    private boolean ANIMATIONOVER = false;
    private boolean PICTUREREADY = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // If this activity is not the root of its task, the app is already running, so this
        // instance closes without repeating startup.
        if (!isTaskRoot()) {
            finish();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());
            ImageView iv_launcher = (ImageView) findViewById(R.id.iv_launcher);
            animation = new AlphaAnimation(0.5f, 1.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ANIMATIONOVER = true;
                    toAdvertise();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_launcher.startAnimation(animation);
            requestBanners();
        }
    }

    /**
     * 请求服务器数据
     */
    private void requestBanners() {
        hfqHttp.post("http://www.payapp.example/c/guide/api/reqguide/", callBack);
    }

    /**
     * 请求成功，准备下载图片
     */
    private HfqRequestCallBack callBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            final String url;
            final String fileName;
            // applyDimension of 1 dp yields pixels per dp. For example, 3.0 picks the "3X" image
            // and 2.0 picks "2X". A value of exactly 2.5 also falls to "2X".
            float relDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics());
            if (relDensity > 2.5) {
                url = jsonObject.optString("3X");
                // Keeps the text after the last slash, so ".../img/ad.png" gives "ad.png". A URL
                // with no slash yields the whole string, because lastIndexOf returns -1 and
                // substring starts at 0.
                fileName = url.substring(url.lastIndexOf("/") + 1);
                filePath = getExternalCacheDir().getAbsolutePath()
                        + "/picture/" + fileName;
            } else {
                url = jsonObject.optString("2X");
                fileName = url.substring(url.lastIndexOf("/") + 1);
                filePath = getExternalCacheDir().getAbsolutePath()
                        + "/picture/" + fileName;
            }
            File file = new File(filePath);
            // An already cached file skips the download entirely.
            if (!file.exists()) {
                File pathFile = new File(getExternalCacheDir().getAbsolutePath() + "/picture");
                // Clears the picture folder before downloading into it. If clearing fails, the
                // flow continues with filePath pointing at a file that does not exist.
                if (FileUtils.deleteDir(pathFile)) {
                    // The download is started from a separate thread, and its callback sets the
                    // picture flag on success or failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downLoadPicture(url, fileName);
                        }
                    }).start();
                } else {
                    PICTUREREADY = true;
                    toAdvertise();
                }
            } else {
                PICTUREREADY = true;
                toAdvertise();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            PICTUREREADY = true;
            toAdvertise();
        }
    };

    /**
     * 下载图片
     */
    private void downLoadPicture(String url, String fileName) {
        hfqHttp.download(url, getExternalCacheDir().getAbsolutePath()
                + "/picture/" + fileName, fileRequestCallBack);

    }

    /**
     * 下载回调
     */
    private RequestCallBack<File> fileRequestCallBack = new RequestCallBack<File>() {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            PICTUREREADY = true;
            toAdvertise();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            PICTUREREADY = true;
            toAdvertise();
        }
    };


    /**
     * 跳转至广告页
     */
    private void toAdvertise() {
        if (ANIMATIONOVER && PICTUREREADY) {
            // Cleared first so a second call right after this one does not open the advertisement
            // screen twice.
            PICTUREREADY = false;
            Intent intent = new Intent(this, AdvertiseMentActivity.class);
            intent.putExtra("filePath", filePath);
            startActivity(intent);
            //淡入淡出切换动画
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }
}
