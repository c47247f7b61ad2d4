/*
 * Reports analytics events to Umeng's MobclickAgent, with one static wrapper per tracked action
 * passing a fixed event id. Most wrappers go through onEvent(context, id); those taking a number
 * use the three-argument overload, which sends it as a string under the key type in a shared map.
 * Callers need only a Context and, for typed events, the int, and never handle event ids
 * themselves.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：友盟埋点工具类
 */

public class EventUtils {
    /**
     * One map reused by every typed event; because only the type key is ever put, each call
     * overwrites the last value instead of adding keys.
     */
    protected static Map<String, String> eventMap = new HashMap<>();
    /**
     * 默认使用
     *
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
        // Sends the id alone, with no attribute map.
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 单个参数type
     */
    public static void onEvent(Context context,String eventId, int type) {
        // The int is sent as its decimal string, so type 2 becomes {type="2"}.
        eventMap.put("type",type+"");
        MobclickAgent.onEvent(context,eventId,eventMap);
    }

    //首页
    /** 点击转租首页卡片点击事件 */
    public static void conSublet(Context context) {
        // The home-screen wrappers from here each send one fixed id with no attributes.
        EventUtils.onEvent(context, "hfq_app_v1_0_a10");
    }
    /** 转租用户点击卡片点击事件 */
    public static void conDetail(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a11");
    }
    /** 购买保证金点击事件 */
    public static void conBond(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a12");
    }
    /** 支付租金点击事件*/
    public static void conPay(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a13");
    }
    /** 领取租金会券到账点击事件*/
    public static void conPayVoucher(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a14");
    }
    /** 领取指定租金会券点击事件 */
    public static void conPayVoucherItem(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a15");
    }
    /** 转作保证金点击事件*/
    public static void payResultToHome(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a20");
    }
    /** 转租金点击事件*/
    public static void payResultToNext(Context context) {
        EventUtils.onEvent(context, "hfq_app_v1_0_a21");
    }

    //我的
    /** 点击保障租金模块点击事件 我的已租单列表 */
    public static void myCon(Context context){
        // The wrappers for the "my" section follow the same pattern: one fixed id, no attributes.
        EventUtils.onEvent(context, "hfq_app_v1_0_b10");
    }
    /** 点击查看指定保障租金点击事件 */
    public static void myConItem(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b11");
    }
    /** 点击租金会券模块点击事件 */
    public static void myVoucher(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b20");
    }
    /** 点击过期租金会券点击事件 */
    public static void myVoucherOverDue(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b21");
    }
    /** 点击我的银行卡模块点击事件 */
    public static void myBankCard(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b30");
    }
    /** 点击新增银行卡 */
    public static void myBankCardAdd(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b31");
    }
    /** 点击银行卡详情 */
    public static void myBankCardEdit(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b32");
    }
    /** 点击删除银行卡 */
    public static void myBankCardDelete(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b33");
    }
    /** 点击消息点击事件 */
    public static void myMessage(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b40");
    }
    /** 点击常见问题点击事件 */
    public static void myTrubble(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b41");
    }
    /** 点击关于我们 */
    public static void myAboutUs(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b42");
    }
    /** 关于我们页面点击意见反馈点击事件 */
    public static void myAboutUsFeedBack(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b43");
    }
    /** 关于我们页面点击联系会分期客服点击事件 */
    public static void myAboutUsConnectUs(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b44");
    }
    /** 点击设置点击事件*/
    public static void mySetting(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b45");
    }
    /** 点击退出登录点击事件*/
    public static void mySettingLoginOut(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_b46");
    }


    //活动
    /** 点击活动模块点击事件*/
    public static void activityList(Context context){
        // Activity-list wrappers, again with fixed ids and no attributes.
        EventUtils.onEvent(context, "hfq_app_v1_0_c10");
    }
    /** 点击查看指定活动点击事件 */
    public static void activityListItem(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_c11");
    }
    /** 点击查看可分享活动点击事件 */
    public static void activityListItemCanShare(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_c12");
    }
    /** 点击分享活动点击事件 */
    public static void activityListItemShare(Context context){
        EventUtils.onEvent(context, "hfq_app_v1_0_c13");
    }

    /** 点击申请点击事件 自定义 type */
    public static void apply(Context context,int type){
        // Passes the caller's type through unchanged under the type key.
        EventUtils.onEvent(context,"hfq_app_v1_0_y10",type);
    }
    /** 登录 + 注册 自定义 type */
    public static void login(Context context,int usertype){
        // usertype is reported under the same type key, not under a key of its own.
        EventUtils.onEvent(context,"hfq_app_v1_0_y20",usertype);
    }
    /** 登录注册 获取图片验证码 */
    public static void loginGetVerifyImg(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_y21");
    }
    public static void loginGetMsgCode(Context context){
    }
    public static void loginGetCallCode(Context context){
    }
    public static void agreeProtocol(Context context,int yunxinmanager){
        // The yunxinmanager argument is also reported under type, not under its own name.
        EventUtils.onEvent(context,"hfq_app_v1_0_y24",yunxinmanager);
    }
    public static void loginCommit(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_y25");
    }
    /** 升级框 */
    public static void updateNow(Context context){
        // The two choices on the update dialog are separate ids rather than one typed event.
        EventUtils.onEvent(context,"hfq_app_v1_0_z10");
    }
    public static void updateLater(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_z11");
    }
    /** 申请拥有推送消息权限 */
    public static void pushOppen(Context context){
        // The push-permission choices are likewise two separate ids.
        EventUtils.onEvent(context,"hfq_app_v1_0_z12");
    }
    /** 暂不申请推送权限 */
    public static void pushOppenLater(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_z13");
    }

    /** 登录成功，以及更改密码初始密码更改 */
    public static void loginSuccess(Context context,int usertype){
        // Uses a different event id from login but the same type key for usertype.
        EventUtils.onEvent(context,"hfq_app_v1_0_d10",usertype);
    }
    /** 未登录用户点击会分期电话提示 */
    public static void callPhone(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_d11");
    }
    /** 点击注册跳转注册 */
    public static void regist(Context context,int type){
        // Registration and phone-change jumps carry a type reported like the other typed events.
        EventUtils.onEvent(context,"hfq_app_v1_0_d12",type);
    }
    /** 点击忘记密码跳转忘记密码 */
    public static void forgetPwd(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_0_d13");
    }
    /** 点击手机变更跳转 */
    public static void changePhone(Context context,int type){
        EventUtils.onEvent(context,"hfq_app_v1_0_d14",type);
    }

    /** 我的电表模块点击事件 */
    public static void myMeter(Context context){
        // The meter wrappers use ids from a separate family; all but meterOnclickPay send no
        // attributes.
        EventUtils.onEvent(context,"hfq_app_v1_1_a10");
    }
    /** 卡片上点击支付 */
    public static void meterOnclickPay(Context context,int num){
        // num is reported under the type key, so a value of 3 sends {type="3"}.
        EventUtils.onEvent(context,"hfq_app_v1_1_b10",num);
    }
    /** “电表页”电费充值用储蓄卡支付 */
    public static void savingCardPay(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_1_b11");
    }
    /** 缴费记录卡片点击进入缴费记录页面 */
    public static void orderList(Context context){
        EventUtils.onEvent(context,"hfq_app_v1_1_c10");
    }
    /** 进入拼表-我的拼表 */
    public static void pooledRecord(Context context){
        // As with every wrapper, it returns nothing and only passes the id on to MobclickAgent.
        EventUtils.onEvent(context,"hfq_app_v1_1_c11");
    }
}
