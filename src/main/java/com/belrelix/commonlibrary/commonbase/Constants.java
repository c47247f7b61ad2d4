/*
 * Gathers the app's shared configuration values in one interface: a debug switch, the app name,
 * app keys, the preference file name, the photo directory, broadcast action names, payment channel
 * codes and server endpoint addresses. The only field that runs code is FOLDER_NAME, which reads
 * the device's external storage path when the interface is first initialized. Every other field is
 * a compile-time constant that is copied into each class that reads it. Callers reach values
 * through the nested classes, for example Constants.Url.HFQ_PAYS or Constants.Channel.WX.
 * HfqApplication uses APP_NAME and prefrence_config during startup.
 */
package com.belrelix.commonlibrary.commonbase;

/**
 * Interface fields are implicitly public, static and final, and nested classes are implicitly
 * public static, so the explicit modifiers on some fields change nothing and every value is
 * readable from any package.
 */
public interface Constants {

    /**
     * A compile-time constant, so a branch such as if (Constants.DEBUG) is compiled away in
     * callers, and flipping it takes effect only after those callers are rebuilt.
     */
    boolean DEBUG = false;


    /**
     * Also forms the directory segment of FOLDER_NAME and is passed to Utils.init in
     * HfqApplication.onCreate, so renaming it moves the photo directory: with an external storage
     * path of /storage/emulated/0, FOLDER_NAME becomes /storage/emulated/0/rentpay/photo/.
     */
    public static final String APP_NAME = "rentpay";


    class AppKey {
        public static final String WECHAT_APPKEY = "YOUR_WECHAT_APP_ID";
    }

    String APPID = "com.belrelix.pay";

    public static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * 配置文件
     */
    public static final String prefrence_config = "config";

    /**
     * 拍照图片存放目录
     */
    public static final String FOLDER_NAME = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + APP_NAME + "/photo/";

    /**
     * Action相关
     */
    class Action {
        /**
         * 登录成功
         */
        public static final String ACTION_LOGINSUCCESS = "action_login_success";

        /**
         * 银行卡绑定成功
         */
        public static final String ACTION_BINDINGCARDSUCCESS = "action_binding_success";

        /**
         * 广播已经贷款成功的通告
         */
        public static final String ACTION_APPLY_SUCCESS = "action_applied_success";

        /**
         * 京东支付成功
         */
        public static final String ACTION_JDPAY_SUCCESS = "action_jdpay_success";

        /**
         * 易宝支付成功
         */
        public static final String ACTION_YEEPAY_SUCCESS = "action_yeepay_success";

        /**
         * 退出应用
         */
        public static final String ACTION_EXIT_APP = "action_exit_app";
        /**
         * 跳转代金券
         */
        public static final String ACTION_JUMP_VOUCHER = "action_jump_voucher";

        /**
         * 支付成功
         */
        public static final String ACTION_PAY_SUCCESS = "action_pay_success";

        /**
         * 分享成功
         */
        public static final String ACTION_SHARE_SUCCESS = "action_share_success";
    }

    /**
     * Payment channel codes, short lowercase strings rather than display names; a field's name
     * need not match its value, as JDPAY holds jd, so compare against the value, not the name.
     */
    class Channel {
        /**
         * 账单委托第三方 微信支付渠道orderid
         */
        public static final String WX = "wx";

        /**
         * 账单委托第三方 支付宝支付渠道orderid
         */
        public static final String ALIPAY = "alipay";
        /**
         * 账单委托第三方 银联支付渠道orderid
         */
        public static final String UPACP = "upacp";

        /**
         * 账单委托第三方 京东支付渠道orderid
         */
        public static final String JDPAY = "jd";
        /**
         * 账单委托第三方 易宝支付渠道orderid
         */
        public static final String YEEPAY = "yeepay";
    }

    /**
     * Server addresses come in two families: /hfq/ paths on the BASE_URL host, and /c/ paths on
     * the HFQ_BASE_URL host, most of which are named with an HFQ_ prefix. SEND_CODE points at a
     * third host.
     */
    class Url {
        /**
         * Each address below spells its host out in full instead of concatenating BASE_URL or
         * HFQ_BASE_URL, so changing either base constant alone moves no endpoint.
         */
        public static final String BASE_URL = "http://app.rentpay.example";
        public static final String HFQ_BASE_URL ="http://www.rentpay.example";
        /**
         * 登录
         */
        public static final String LOGIN = "http://app.rentpay.example/hfq/login/";

        /**
         * Counterpart of LOGIN on the HFQ_BASE_URL host; LOGOUT and HFQ_LOGOUT pair up the same
         * way, and so do PAYS/HFQ_PAYS and SUBPAYS/HFQ_SUBPAYS.
         */
        public static final String HFQ_LOGIN = "http://www.rentpay.example/c/login/";
        /**
         * 登出
         */
        public static final String LOGOUT = "http://app.rentpay.example/hfq/logout/";

        public static final String HFQ_LOGOUT = "http://www.rentpay.example/c/logout/";
        /**
         * 获取某类型的账单列表
         */
        public static final String PAYS = "http://app.rentpay.example/hfq/pays/";

        /**
         * The /c/ path shape differs from the /hfq/ one (pays/ versus pay/api/list/), so one
         * address cannot be derived from its partner by swapping the host.
         */
        public static final String HFQ_PAYS = "http://www.rentpay.example/c/pay/api/list/";

        /**
         * 账单委托第三方
         */
        public static final String CREATE_ORDER = "http://app.rentpay.example/hfq/create_order/";
        /**
         * 获取某月的账单列表
         */
        public static final String SUBPAYS = "http://app.rentpay.example/hfq/subpays/";

        public static final String HFQ_SUBPAYS = "http://www.rentpay.example/c/pay/api/listsubpay/";
        /**
         * 获取验证码
         */
        public static final String SEND_CODE = "http://m.homefinder.example/securityCode/";

        // 申请季房地址
        public static final String APPLY_HFQ = "http://www.rentpay.example/apply.html";

        // 是否申请中
        public static final String HFQ_IFAPPLIED = "http://www.rentpay.example/c/intent/api/ifapplied/";
        //是否支持季房
        public static final String HFQ_IFSUPPORTED = "http://www.rentpay.example/c/intent/api/iflatestcitysupported/";
        //申请季房
        public static final String HFQ_APPLY = "http://www.rentpay.example/c/intent/api/apply/";

        //获取账单详情
        public static final String HFQ_CHARGE = "http://www.rentpay.example/c/pay/api/charge/";

        //支付完成回调
        public static final String HFQ_CHARGESUCCESS = "http://www.rentpay.example/c/pay/api/success/";

        //取消支付
        public static final String HFQ_CANCELCHARGE = "http://www.rentpay.example/c/pay/api/cancel/";

        //支付是否完成
        public static final String HFQ_IFPAID = "http://www.rentpay.example/c/pay/api/ifpaid/";

        //请求易宝绑卡
        public static final String HFQ_BINDBANKCARD= "http://www.rentpay.example/c/pay/api/bindbankcard/";

        //确定易宝绑卡
        public static final String HFQ_CONFIRMBINDBANKCARD = "http://www.rentpay.example/c/pay/api/confirmbindbankcard/";

        //确定易宝 支付和创建信用卡分期计划
        public static final String HFQ_CONFIRMYEEPAYCHARGE = "http://www.rentpay.example/c/pay/api/confirmyeepaycharge/";

        //已绑卡列表
        public static final String HFQ_LISTBANKCARD = "http://www.rentpay.example/c/pay/api/listbankcard/";

        //解绑卡
        public static final String HFQ_UNBINDBANKCARD = "http://www.rentpay.example/c/pay/api/unbindbankcard/";

        //获取是否已经生成新的优惠券
        public static final String HFQ_EXITSNEW = "http://www.rentpay.example/c/voucher/api/existnew/";
        //获取优惠券列表
        public static final String HFQ_VOUCHER_LIST = "http://www.rentpay.example/c/voucher/api/list/";

        /**
         * Third voucher endpoint under the same /c/voucher/api/ prefix as HFQ_EXITSNEW and
         * HFQ_VOUCHER_LIST. Further down, HFQ_GOLBCONFIG and HFQ_GLOBAL_CONFIG hold the identical
         * address, so either name reaches the same endpoint.
         */
        public static final String HFQ_VOUCHER_CANUSE = "http://www.rentpay.example/c/voucher/api/canuse/";

        //获取用户个人信息
        public static final String HFQ_GETUSERINFO = "http://www.rentpay.example/c/user/api/getuserinfo/";

        //修改手机号
        public static final String HFQ_UPDATEUSERINFO = "http://www.rentpay.example/c/user/api/updateuserinfo/";

        //获取用户详细信息
        public static final String HFQ_REQDETAILINFO = "http://www.rentpay.example/c/user/api/reqdetailinfo/";

        //用户详细信息更新
        public static final String HFQ_UPDATEDETAILINFO = "http://www.rentpay.example/c/user/api/upadedetailinfo/";

        //获取后台配置
        public static final String HFQ_GOLBCONFIG = "http://www.rentpay.example/c/globalconfig/";

        //获取往期合同
        public static final String HFQ_CHECK_CONTRACT = "http://www.rentpay.example/c/pay/api/reqelectcontracturl/";

        //请求图形验证码
        public static final String HFQ_REGIMGCAPTHA = "http://www.rentpay.example/c/reqimgcaptcha/";

        //请求验证码
        public static final String HFQ_SEND_CODE = "http://www.rentpay.example/c/reqcaptcha/";

        //上传手机Id
        public static final String HFQ_UPLOADCLIENTID = "http://www.rentpay.example/c/uploadclientid/";

        //请求消息
        public static final String HFQ_REQMESSAGELIST = "http://www.rentpay.example/c/mq/api/reqMessages/";

        //获取渠道
        public static final String HFQ_GETPAYCHANNALS = "http://www.rentpay.example/c/pay/api/getpaychannels/";

        //分享获取奖品
        public static final String HFQ_SHARELOTTERY = "http://www.rentpay.example/c/activity/api/sharelottery/";

        //获取用户状态
        public static final String HFQ_STATE = "http://www.rentpay.example/c/intent/api/state/";

        //root config
        public static final String HFQ_GLOBAL_CONFIG = "http://www.rentpay.example/c/globalconfig/";

        //请求可用渠道
        public static final String HFQ_PAYSTATUS = "http://www.rentpay.example/c/pay/api/listpaystatus/";

        //请求协作电子合同
        public static final String REQELECTRONICCONTRACTS = "http://www.rentpay.example/c/pay/api/reqElectronicContracts/";

        //请求扣款提示
        public static final String HFQ_WITHHOLD = "http://www.rentpay.example/c/pay/api/reqwithholdtip/";

        //请求支付状态
        public static final String REQCHARGESTATUS = "http://www.rentpay.example/c/pay/api/reqChargeStatus/";

        //请求收款渠道
        public static final String HFQ_ALIPAYSWITCH = "http://www.rentpay.example/c/pay/api/reqpayswitch/";

        //额外收益显示
        public static final String HFQ_CALC = "http://www.rentpay.example/c/pay/api/channelincome/calc/";

        //请求活动
        public static final String HFQ_REQACTIVITIES = "http://www.rentpay.example/c/activity/api/reqactivities/";

        //请求引导界面
        public static final String HFQ_REQGUIDE = "http://www.rentpay.example/c/guide/api/reqguide/";

    }
}
