/*
 * Holds one voucher's amount, id, validity, use state, expiry text and deferral days, with a
 * getter and setter for each field. As in SubPayModel, getPriceStr formats price through
 * UnitUtils.cent2Yen, and getPriceDouble parses that text back into a Double.
 */
package com.belrelix.pay.home.model;

import com.belrelix.commonlibrary.commonutil.UnitUtils;

import java.io.Serializable;

public class VoucherModel implements Serializable {

    /**
     * 优惠券金额
     */
    private int price;

    /**
     * 优惠券id
     */
    private int id;

    /**
     * 优惠券使用时长（月）
     */
    private int validity;

    /**
     * 优惠券使用状态
     * 0未使用，1使用中（已占用但是没有使用）2已使用
     */
    private int voucher_use_state;

    /**
     * Unlike the other fields, it is a camelCase String; it is stored exactly as given and never
     * parsed here, so its format is whatever the setter received.
     */
    private String expireDate;

    /**
     * 生效时间距离使用时间的天数。0代表立即生效。
     */
    private int defferDayNum;

    public String getPriceStr() {
        return UnitUtils.cent2Yen(price);
    }

    /**
     * Works only while getPriceStr returns text that Double.parseDouble can read; otherwise it
     * throws NumberFormatException, and on null text it throws NullPointerException.
     */
    public Double getPriceDouble() {
        return Double.parseDouble(getPriceStr());
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVoucher_use_state() {
        return voucher_use_state;
    }

    public void setVoucher_use_state(int voucher_use_state) {
        this.voucher_use_state = voucher_use_state;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getDefferDayNum() {
        return defferDayNum;
    }

    public void setDefferDayNum(int defferDayNum) {
        this.defferDayNum = defferDayNum;
    }

    @Override
    public String toString() {
        return "VoucherModel{" +
                "price=" + price +
                ", validity=" + validity +
                ", id=" + id +
                ", voucher_use_state=" + voucher_use_state +
                ", expireDate='" + expireDate + '\'' +
                ", defferDayNum=" + defferDayNum +
                '}';
    }
}
