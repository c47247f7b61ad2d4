/*
 * About screen that shows the app version and a badge with the unread feedback count, which is
 * fetched again on every resume. Its handlers open the feedback screen or, after confirmation in a
 * dialog, place a phone call. onResume and onPause pair the analytics page start and end for this
 * screen.
 */
package com.belrelix.pay.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.utils.CallPhoneDialog;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {

    private TextView tv_fb_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        tv_title.setText(R.string.about_us);
        tv_fb_num= (TextView) findViewById(R.id.tv_fb_num);
        TextView version_tv = (TextView) findViewById(R.id.version_tv);
        // Prefixes the installed version name with "v", so a version name of 2.1.0 is shown as
        // v2.1.0.
        version_tv.setText("v" + SystemUtils.getAppVersionName(instance));
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutUsActivity");
        // The count is queried on each resume rather than once in onCreate, so the badge is
        // refreshed after the user comes back from the feedback screen.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int count) {
                // 获取未读数成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (count>0) {
                                tv_fb_num.setVisibility(View.VISIBLE);
                                tv_fb_num.setText("" + count);
                            } else {
                                // INVISIBLE rather than GONE keeps the badge's space in the
                                // layout, so a count of zero hides it without shifting the views
                                // around it.
                                tv_fb_num.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // 获取未读数失败
            }
        });
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("AboutUsActivity");
        super.onPause();
    }

    //点击意见反馈
    public void click$feedBack(View view) {
        EventUtils.myAboutUsFeedBack(this);
        // Any exception from opening the feedback screen is swallowed, so a failure shows nothing
        // to the user; the analytics event above is still recorded.
        try{
            FeedbackAPI.openFeedbackActivity();
        }catch (Exception e){

        }
    }

    //点击拨打客服电话
    public void click$callPhone(View view) {
        EventUtils.myAboutUsConnectUs(this);
        final CallPhoneDialog dialog = new CallPhoneDialog(this);
        // The call starts only from the dialog's confirm callback. ACTION_CALL dials directly,
        // skipping the dialer's own confirmation, and needs the CALL_PHONE permission.
        dialog.setConfirmClickedListener(new CallPhoneDialog.ConfirmClickedListener() {
            @Override
            public void confirmClicked() {
                String telNum = "4000000000";
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
                startActivity(intent);

            }
        });
        dialog.show();
    }



    public void jump$HomePage(View view) {

    }

    //返回
    @Override
    public void click$Back(View view) {
        finish();
    }
}
