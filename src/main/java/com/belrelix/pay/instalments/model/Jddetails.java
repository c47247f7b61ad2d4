/*
 * Carries a payment order built by the server. Gson fills every field from the matching snake_case
 * key, and callers read the values through getters and pass them on unchanged. There are no
 * setters, so nothing in the app alters an order after parsing. A key missing from the response
 * leaves its field null. Every value, amounts and times included, stays a string exactly as the
 * server sent it.
 */
package com.belrelix.pay.instalments.model;

import java.io.Serializable;

/**
 * The JD pay order (jd_order_detail of /c/pay/api/charge/), read by Gson; the pay screens join its fields into the JD
 * pay request.
 */
public class Jddetails implements Serializable {

    private String version;
    /**
     * The signature comes with the order and is passed through as received, since this class
     * computes nothing over the other fields.
     */
    private String sign;
    private String merchant;
    private String device;
    private String trade_num;
    private String trade_name;
    private String trade_desc;
    private String trade_time;
    /**
     * The amount is kept as the server's string, so no rounding or unit conversion happens here.
     */
    private String amount;
    private String currency;
    private String note;
    private String callback_url;
    private String notify_url;
    private String ip;
    private String spec_card_no;
    private String spec_id;
    private String spec_name;
    private String user_type;
    private String user_id;
    /**
     * The expiry time is kept as text; this class never parses or checks it.
     */
    private String expire_time;
    private String order_type;
    private String industry_category_code;
    private String ori_url;

    public String getVersion() {
        return version;
    }

    public String getSign() {
        return sign;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getDevice() {
        return device;
    }

    public String getTrade_num() {
        return trade_num;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public String getTrade_desc() {
        return trade_desc;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNote() {
        return note;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getIp() {
        return ip;
    }

    public String getSpec_card_no() {
        return spec_card_no;
    }

    public String getSpec_id() {
        return spec_id;
    }

    public String getSpec_name() {
        return spec_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getIndustry_category_code() {
        return industry_category_code;
    }

    public String getOri_url() {
        return ori_url;
    }
}
