/*
 * Shows whether the user's WeChat, QQ and Weibo accounts are bound to their phone login, and lets
 * the user bind or unbind each one. initData posts the user's phone and sid to the server, parses
 * the reply into mData and fills one row per source through setItemData. Tapping a row runs
 * checkIsNull. A bound entry opens a confirm dialog that leads to an unbind request, while an
 * unbound one starts authorization through ShareSDKManager, whose onComplete callback sends a bind
 * request. Both request callbacks call initData again on success, so the rows are refreshed from
 * the server instead of being patched locally.
 */
package com.belrelix.loginlibrary.login.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.JsonUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.DialogUtils;
import com.belrelix.commonlibrary.model.Threepartusers;
import com.belrelix.loginlibrary.R;
import com.belrelix.loginlibrary.login.manager.ShareSDKManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定第三方账号的状态 绑定账号
 */
public class DevelopAcountActivity extends BaseActivity implements
        View.OnClickListener, ShareSDKManager.ResultCallback {
    private TextView tv_weChatBindState, tv_weChatName, tv_qqBindState,
            tv_qqState, tv_weiboBindState, tv_weiboState, weChatNickname,
            qqNickname, weiboNickname;
    private ImageView iv_back;
    private ShareSDKManager shareSDKManager;
    private DialogUtils mDialog;
    private String mPhone;
    /**
     * Parsed bind records. setItemData and checkIsNull index this list by the source constants, so
     * it is expected to hold WeChat, QQ and Weibo at positions 0, 1 and 2.
     */
    private ArrayList<Threepartusers> mData = new ArrayList<Threepartusers>();
    /**
     * The record of the row last tapped, set in checkIsNull.
     */
    private Threepartusers mBean = new Threepartusers();

    /**
     * The source constants serve both as indices into mData and as the switch cases in
     * setItemData.
     */
    public static final int WECHAT_SOURCE = 0;
    public static final int QQ_SOURCE = 1;
    public static final int WEIBO_SOURCE = 2;
    /**
     * Confirmation texts that removeDialog shows, one per source.
     */
    public static final String WECHAT_REMOVE_BIND = "确定要解除微信绑定吗？";
    public static final String QQ_REMOVE_BIND = "确定要解除QQ绑定吗？";
    public static final String WEIBO_REMOVE_BIND = "确定要解除微博绑定吗？";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deveacount);

        shareSDKManager = new ShareSDKManager();
        // The manager reports authorization results back through this activity's onComplete,
        // onError and onCancel.
        shareSDKManager.setSaveData(false);
        shareSDKManager.setResulCallback(this);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("第三方账号设置");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_weChatName = (TextView) findViewById(R.id.tv_weChatState);
        weChatNickname = (TextView) findViewById(R.id.tv_weChatNickname);
        tv_qqState = (TextView) findViewById(R.id.tv_qqState);
        qqNickname = (TextView) findViewById(R.id.tv_qqNickname);
        tv_weiboState = (TextView) findViewById(R.id.tv_weiboState);
        weiboNickname = (TextView) findViewById(R.id.tv_weiboNickname);
        tv_weChatBindState = (TextView) findViewById(R.id.tv_weChatBindState);
        tv_qqBindState = (TextView) findViewById(R.id.tv_qqBindState);
        tv_weiboBindState = (TextView) findViewById(R.id.tv_weiboBindState);

    }

    private void initData() {
        // 获取第三方账号绑定的数据
        if (!"".equals(UserManager.getUserSid())) {
            HfqParams params = new HfqParams();
            mPhone = UserManager.getUserPhone();
            params.addParameter("phone", mPhone);
            params.addParameter("sid", UserManager.getUserSid());
            hfqHttp.post("https://www.appservice.example/c/user/api/threepartusers/", params,
                    new HfqRequestCallBack<Object>() {
                        @Override
                        public void onCallSuccess(JSONObject jsonObject) {
                            super.onCallSuccess(jsonObject);
                            // Replaces the whole list, then redraws all three rows from it.
                            mData = JsonUtils
                                    .parseDisparkAcountList(jsonObject);
                            setItemData(WECHAT_SOURCE);
                            setItemData(QQ_SOURCE);
                            setItemData(WEIBO_SOURCE);
                        }

                        public void onFailure(HttpException e, String s) {
                            super.onFailure(e, s);

                        }
                    });
        }
    }

    /**
     * 给每个 item 设置数据
     *
     * @param i
     */
    private void setItemData(int i) {
        // The three cases differ only in which views they write. A state of 1 means bound and
        // shows the unbind label, and any other value shows the bind prompt. A null or empty
        // nickname is shown as a dash placeholder.
        switch (i) {
            case WECHAT_SOURCE:
                Threepartusers mode = mData.get(i);
                if (mode != null) {
                    if (mode.getState() == 1) {
                        tv_weChatName.setText("已绑定");
                        tv_weChatBindState.setText("解除绑定");
                    } else {
                        tv_weChatBindState.setText(R.string.goto_bind);
                        tv_weChatName.setText(R.string.not_bind);
                    }
                    if ("".equals(mode.getNick_name())
                            || mode.getNick_name() == null) {
                        weChatNickname.setText("- -");
                    } else {
                        weChatNickname.setText(mode.getNick_name());
                    }
                }

                break;
            case QQ_SOURCE:
                Threepartusers mode1 = mData.get(i);
                if (mode1 != null) {
                    if (mode1.getState() == 1) {
                        tv_qqState.setText("已绑定");
                        tv_qqBindState.setText("解除绑定");
                    } else {
                        tv_qqState.setText(R.string.not_bind);
                        tv_qqBindState.setText(R.string.goto_bind);
                    }
                    if ("".equals(mode1.getNick_name())
                            || mode1.getNick_name() == null) {
                        qqNickname.setText("- -");
                    } else {
                        qqNickname.setText(mode1.getNick_name());
                    }
                }
                break;
            case WEIBO_SOURCE:
                Threepartusers mode2 = mData.get(i);
                if (mode2 != null) {
                    if (mode2.getState() == 1) {
                        tv_weiboState.setText("已绑定");
                        tv_weiboBindState.setText("解除绑定");
                    } else {
                        tv_weiboState.setText(R.string.not_bind);
                        tv_weiboBindState.setText(R.string.goto_bind);
                    }
                    if ("".equals(mode2.getNick_name())
                            || mode2.getNick_name() == null) {
                        weiboNickname.setText("- -");
                    } else {
                        weiboNickname.setText(mode2.getNick_name());
                    }
                }

                break;
        }
    }

    /**
     * 微信绑定状态
     *
     * @param view
     */
    public void click$WechatBindState(View view) {

        // "wx", "qq" and "wb" are the source codes sent to the server when unbinding; onComplete
        // uses the same codes when binding.
        checkIsNull("wx", WECHAT_SOURCE, WECHAT_REMOVE_BIND);
    }

    private void weChatLogin() {
        shareSDKManager.authorize(Wechat.NAME);

    }

    /**
     * QQ绑定状态
     *
     * @param view
     */
    public void clickQQBindState(View view) {

        checkIsNull("qq", QQ_SOURCE, QQ_REMOVE_BIND);
    }

    private void qqLogin() {
        shareSDKManager.authorize(QQ.NAME);
    }

    /**
     * 微博绑定状态
     *
     * @param view
     */
    public void click$WeiboBindState(View view) {
        checkIsNull("wb", WEIBO_SOURCE, WEIBO_REMOVE_BIND);
    }

    private void weiBoLogin() {
        shareSDKManager.authorize(SinaWeibo.NAME);
    }

    /**
     * 检测 每个 item 的状态 判断是绑定还是 解除绑定
     *
     * @param i
     */
    private void checkIsNull(String un_bind_source, int i, String dialogContent) {
        // An empty list means the status request has not succeeded yet, so the user is asked to
        // retry instead of acting on an unknown state.
        if (mData.size() > 0 && mData != null) {
            mBean = mData.get(i);
            // State 1 means the account is bound, so the tap offers unbinding. A null record or
            // any other state starts authorization for that source: index 0 picks WeChat, 1 picks
            // QQ, and anything else picks Weibo.
            if (mBean != null && mBean.getState() == 1) {
                removeDialog(dialogContent, un_bind_source);
            } else {
                if (i == 0) {
                    weChatLogin();
                } else if (i == 1) {
                    qqLogin();
                } else {
                    weiBoLogin();
                }
            }

        } else {
            ToastTools.showToast("网络不给力，请稍候重试！");
        }
    }

    /**
     * 确认解除绑定的 Dialog
     */
    public void removeDialog(String content, final String sourceStr) {
        // The dialog can't be cancelled, so the user must pick a button. Only the positive button
        // sends the unbind request, passing the source code captured from the caller.
        mDialog = new DialogUtils.Builder(this).setContent(content)
                .setCancle(false).setPositiveColor(Color.parseColor("#FF744D"))
                .setPositiveButton(R.string.positive_button,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismissDialog(mDialog);
                                reqRemoveBindState(sourceStr);
                            }
                        })
                .setNegativeButtonColor(R.color.verify_code_enabled)
                .setNegativeButton(R.string.negative_button,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismissDialog(mDialog);

                            }
                        }).builed();
        mDialog.show();
    }

    /**
     * 请求解除 第三方账号的绑定状态
     */
    private void reqRemoveBindState(String un_bind_source) {
        showXProgressBar();
        HfqParams params = new HfqParams();
        // The request sends sid, phone and the source code, and unBindStateCallBack handles the
        // reply.
        if (!"".equals(UserManager.getUserSid())) {
            params.addParameter("sid", UserManager.getUserSid());
            params.addParameter("phone", mPhone);
            params.addParameter("un_bind_source", un_bind_source);
            hfqHttp.post("https://www.appservice.example/c/user/api/unbind3partuser/", params, unBindStateCallBack);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; row taps are not routed through this listener.
        if (v == iv_back) {
            finish();
        }
    }

    @Override
    public void onComplete(final HashMap<String, String> userMap) {
        // Posted to the UI thread, so the progress bar and the bind request start there whichever
        // thread the manager calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "channel" entry holds the platform name. WeChat maps to "wx", QQ to "qq",
                // and anything else is treated as Weibo ("wb").
                String channel = userMap.get("channel");
                if (channel.equals(Wechat.NAME)) {
                    reqBind3partuser(userMap, "wx");
                } else if (channel.equals(QQ.NAME)) {
                    reqBind3partuser(userMap, "qq");
                } else {
                    reqBind3partuser(userMap, "wb");
                }
            }
        });

    }

    /**
     * Authorization errors and cancellations are ignored, and the rows keep their current state.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 请求绑定第三方账号
     *
     * @param userMap
     */
    private void reqBind3partuser(HashMap<String, String> userMap, String sourceType) {
        String source_id = userMap.get("userId");
        HfqParams params = new HfqParams();
        // The nickname goes under a key specific to the source; for example, WeChat sends it as
        // wx_nick_name.
        if (sourceType.equals("wx")) {
            params.addParameter("wx_nick_name", userMap.get("nickname"));
            params.addParameter("qq_img", "");

        } else if (sourceType.equals("qq")) {
            params.addParameter("qq_nick_name", userMap.get("nickname"));
            params.addParameter("qq_img", "");

        } else {
            params.addParameter("wb_nick_name", userMap.get("nickname"));
            params.addParameter("qq_img", "");
        }
        params.addParameter("phone", mPhone);
        params.addParameter("bind_source", sourceType);
        params.addParameter("sid", UserManager.getUserSid());
        params.addParameter("source_id", source_id);
        // Without a platform user id no bind request is made and no progress bar is shown.
        if (!"".equals(source_id) && source_id != null) {
            showXProgressBar();
            hfqHttp.post("https://www.appservice.example/c/user/api/bind3partuser/", params, bindCallBack);
        }

    }

    /**
     * 请求解除绑定的回调
     */
    public RequestCallBack unBindStateCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hiddenXProgressBar();
            int state = jsonObject.optInt("state");
            if (state == 0) {
                // 解除绑定成功 重新请求数据
                initData();
                ToastTools.showToast("解绑成功");
            } else {
                ToastTools.showToast("解绑失败");
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hiddenXProgressBar();
        }
    };

    /**
     * The bind reply uses the opposite convention from unbind: state 1 means success and reloads
     * the rows, and anything else shows a failure toast.
     */
    private RequestCallBack bindCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hiddenXProgressBar();
            int state = jsonObject.optInt("state");
            if (state == 1) {
                // 绑定成功 重新请求数据
                initData();
                ToastTools.showToast("绑定成功");
            } else {
                ToastTools.showToast("绑定失败");

            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hiddenXProgressBar();
        }
    };
}
