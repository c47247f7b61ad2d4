/*
 * Holds one sub-payment record as integer amounts, date strings and an optional nested Deposit,
 * with a getter and setter for each private field. Several amount fields also have a text getter
 * that passes the int through UnitUtils.cent2Yen, and a Double getter that parses that same text
 * back. Each Double getter therefore depends on its text getter returning plain numeric text. The
 * class and its nested Deposit both implement Serializable, so a whole record, deposit included,
 * can go through Java serialization.
 */
package com.belrelix.pay.home.model;

import com.belrelix.commonlibrary.commonutil.UnitUtils;

import java.io.Serializable;

/**
 * 付款详情
 */

public class SubPayModel implements Serializable {

    /**
     * subpay_id : 70534
     * pay_id : 23736
     * pay_state : 1
     * index : 5
     * price : 200000
     * base_price : 200000
     * unpay_price : 200000
     * service_fee : 0
     * pay_date : 2016-10-25
     * start_date : 2016-10-25
     */

    private int subpay_id;
    private int pay_id;
    private int pay_state;
    private int index;
    private int price;
    private int base_price;
    private int unpay_price;
    private int real_pay_price;
    private int service_fee;
    /**
     * Starts at 0, the same as the int default, so an instance that is never set reports 0;
     * voucher_price below behaves the same way.
     */
    private int payment_channel_income = 0;
    private int voucher_price = 0;
    private String pay_date;
    private String real_pay_date;
    private String start_date;
    private int late_fees;
    /**
     * Public and without accessors, so callers read and replace it directly. It stays null unless
     * assigned, so code reading its fields must check for null first.
     */
    public Deposit deposit;
    private String end_date;

    /**
     * Calls UnitUtils.cent2Yen on every call and caches nothing, so the text always follows the
     * current unpay_price.
     */
    public String getUnpay_priceStr() {
        return UnitUtils.cent2Yen(unpay_price);
    }

    /**
     * Parses the text getter's output, so if cent2Yen ever returns non-numeric characters,
     * Double.parseDouble throws NumberFormatException here and in every other Double getter.
     */
    public Double getUnpay_priceDouble() {
        return Double.parseDouble(getUnpay_priceStr());
    }

    public int getLate_fees() {
        return late_fees;
    }

    public int getPayment_channel_income() {
        return payment_channel_income;
    }

    public void setPayment_channel_income(int payment_channel_income) {
        this.payment_channel_income = payment_channel_income;
    }

    public int getReal_pay_price() {
        return real_pay_price;
    }

    public void setReal_pay_price(int real_pay_price) {
        this.real_pay_price = real_pay_price;
    }

    public String getReal_pay_date() {
        return real_pay_date;
    }

    public void setReal_pay_date(String real_pay_date) {
        this.real_pay_date = real_pay_date;
    }

    public int getVoucher_price() {
        return voucher_price;
    }

    public void setVoucher_price(int voucher_price) {
        this.voucher_price = voucher_price;
    }

    public void setLate_fees(int late_fees) {
        this.late_fees = late_fees;
    }

    /**
     * late_fees has only this text form; unlike price, base_price, service_fee and unpay_price, it
     * has no Double getter.
     */
    public String getLate_feesStr() {
        return UnitUtils.cent2Yen(late_fees);
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getSubpay_id() {
        return subpay_id;
    }

    public void setSubpay_id(int subpay_id) {
        this.subpay_id = subpay_id;
    }

    public int getPay_id() {
        return pay_id;
    }

    public void setPay_id(int pay_id) {
        this.pay_id = pay_id;
    }

    public int getPay_state() {
        return pay_state;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public int getUnpay_price() {
        return unpay_price;
    }

    public void setUnpay_price(int unpay_price) {
        this.unpay_price = unpay_price;
    }

    public int getService_fee() {
        return service_fee;
    }

    public void setService_fee(int service_fee) {
        this.service_fee = service_fee;
    }

    public String getPay_date() {
        return pay_date;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * The doubled e is part of the method name, and getPriceDouble calls it by that name, so a
     * rename must update both.
     */
    public String getPriceeStr() {
        return UnitUtils.cent2Yen(price);
    }

    public Double getPriceDouble() {
        return Double.parseDouble(getPriceeStr());
    }

    public String getService_feeStr() {
        return UnitUtils.cent2Yen(service_fee);
    }

    public Double getService_feeDouble() {
        return Double.parseDouble(getService_feeStr());
    }

    public String getBase_priceStr() {
        return UnitUtils.cent2Yen(base_price);
    }

    public Double getBase_priceDouble() {
        return Double.parseDouble(getBase_priceStr());
    }

    /**
     * Prints the fields in declaration order and quotes the date strings. Deposit does not
     * override toString, so deposit appears as its class name and hash code, or as null.
     */
    @Override
    public String toString() {
        return "SubPayModel{" +
                "subpay_id=" + subpay_id +
                ", pay_id=" + pay_id +
                ", pay_state=" + pay_state +
                ", index=" + index +
                ", price=" + price +
                ", base_price=" + base_price +
                ", unpay_price=" + unpay_price +
                ", real_pay_price=" + real_pay_price +
                ", service_fee=" + service_fee +
                ", payment_channel_income=" + payment_channel_income +
                ", voucher_price=" + voucher_price +
                ", pay_date='" + pay_date + '\'' +
                ", real_pay_date='" + real_pay_date + '\'' +
                ", start_date='" + start_date + '\'' +
                ", late_fees=" + late_fees +
                ", deposit=" + deposit +
                ", end_date='" + end_date + '\'' +
                '}';
    }

    /**
     * Must stay Serializable because SubPayModel holds it in a non-transient field; otherwise,
     * serializing a record with a non-null deposit fails with NotSerializableException.
     */
    public static class Deposit implements Serializable {
        public String deposit_pay_date;
        public int deposit_status;
        public int deposit_id;
        public int deposit_price;

        // 代表押金是在分账中，还是期外的。
        public int deposit_exist;
    }
}
