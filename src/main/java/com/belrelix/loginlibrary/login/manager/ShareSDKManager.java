/*
 * Runs third-party login through ShareSDK. authorize checks that the platform's client is
 * installed and then calls initAuthorize, which clears any existing authorization, installs a
 * listener and requests the user's info. On completion the listener collects token, user id,
 * nickname and avatar per platform, optionally stores source, nickname and id in preferences, and
 * hands the map to the ResultCallback. The callback is read when the listener fires, so
 * setResulCallback only needs to run before the result arrives. With no callback set, a completed
 * login stores nothing and reports nothing, and errors and cancels only show a toast.
 */
package com.belrelix.loginlibrary.login.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;

import java.util.HashMap;

public class ShareSDKManager {
    public final static String WEIBO_VALID_MESSAGE = "请安装微博客户端";
    public final static String WECHAT_VALID_MESSAGE = "请安装微信客户端";
    public final static String QQ_VALID_MESSAGE = "请安装QQ客户端";
    /**
     * Read inside the listener at result time, not captured when authorize runs.
     */
    private ResultCallback callback;
    private boolean isValid;
    /**
     * Overwritten on every completed user-info result, so it holds the most recent platform's
     * database.
     */
    private PlatformDb platDB;
    /**
     * Defaults to true, so preference storage happens unless setSaveData(false) is called first.
     */
    private boolean isSave = true;

    /**
     * 是否将数据保存到本地
     */

    public void setSaveData(boolean isSavae) {
        this.isSave = isSavae;
    }


    /**
     * 授权
     */
    public void authorize(String screate) {
        Platform plat = ShareSDK.getPlatform(screate);
        // The check result is kept in the field, and authorization starts only when it passes.
        isValid = isClientValid(screate);
        if (isValid) {
            initAuthorize(plat);
        }
    }

    protected void initAuthorize(Platform plat) {
        if (plat == null) {
            return;
        }
        // 如果授权，则取消授权
        if (plat.isAuthValid()) {
            // Clearing a still-valid authorization forces a fresh login each time, so the listener
            // never gets a previously cached account.
            plat.removeAccount(true);
        }
        // SSO授权， 传false默认是客户端授权
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                String headImageUrl = null;
                String token = "";
                String userId = "";
                String nickname = null;
                String login_source = "";
                HashMap<String, String> userInfo = new HashMap<>();
                // Only user-info results are handled, and any other action type is ignored without
                // a callback.
                if (action == Platform.ACTION_USER_INFOR) {
                    platDB = platform.getDb();
                    if (platform.getName().equals(Wechat.NAME)) {
                        token = platDB.getToken();
                        userId = platDB.getUserId();
                        nickname = platDB.getUserName();
                        String gender = platDB.getUserGender();
                        headImageUrl = platDB.getUserIcon();
                        if ("m".equals(gender)) {

                        }
                        login_source = "wx";
                    } else if (platform.getName().equals(SinaWeibo.NAME)) {
                        token = platDB.getToken();
                        userId = platDB.getUserId();
                        // If the response map lacks "name" or "profile_image_url", get returns
                        // null and toString throws inside the listener.
                        nickname = res.get("name").toString();
                        headImageUrl = res.get("profile_image_url").toString();
                        login_source = "wb";
                    } else if (platform.getName().equals(QQ.NAME)) {
                        token = platDB.getToken();
                        userId = platDB.getUserId();
                        // Every key read here must be present in res, or the call to toString
                        // throws.
                        nickname = res.get("nickname").toString();
                        String gender = res.get("gender").toString();
                        headImageUrl = res.get("figureurl_qq_2").toString();
                        String city = res.get("city").toString();
                        String province = res.get("province").toString();
                        login_source = "qq";
                    }
                    // For a platform name not matched above, token, userId and login_source stay
                    // "" and nickname and headImageUrl stay null, but the map is still filled and
                    // delivered.
                    userInfo.put("nickname", nickname);
                    userInfo.put("headImageUrl", headImageUrl);
                    userInfo.put("token", token);
                    userInfo.put("userId", userId);
                    userInfo.put("channel", platform.getName());
                    if (callback != null) {
                        // Preferences are written only when a callback is registered, so with no
                        // callback nothing is stored even if isSave is true.
                        if (isSave) {
                            PrefrenceUtils.put("login_source", login_source);
                            PrefrenceUtils.put("nickname", nickname);
                            PrefrenceUtils.put("source_id", userId);
                        }
                        callback.onComplete(userInfo);
                    }
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastTools.showToast("授权失败");
                if (callback != null) {
                    callback.onError(platform, i, throwable);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastTools.showToast("授权取消");
                if (callback != null) {
                    callback.onCancel(platform, i);
                }
            }
        });
        // 要数据不要功能，主要体现不出登陆授权
        plat.showUser(null);

    }

    /**
     * 检查authorize客户端是否存在
     */
    public boolean isClientValid(String platfrom) {
        // The platform object is fetched for every name but is used only on the WeChat path.
        Platform plat = ShareSDK.getPlatform(platfrom);
        boolean isValid = true;
        // Only WeChat is checked, so Weibo, QQ and any other name always return true with no
        // toast.
        if (platfrom.equals(Wechat.NAME)) {
            isValid = plat.isClientValid();
            if (!isValid)
                ToastTools.showToast(WECHAT_VALID_MESSAGE);
        }
        return isValid;
    }

    /**
     * 设置回调
     */

    public void setResulCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the result of a login started by authorize; onComplete gets the map with keys
     * nickname, headImageUrl, token, userId and channel.
     */
    public interface ResultCallback {
        void onComplete(HashMap<String, String> userInfo);

        void onError(Platform platform, int i, Throwable throwable);

        void onCancel(Platform platform, int i);
    }

}
