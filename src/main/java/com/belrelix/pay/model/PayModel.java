/*
 * Holds one payment record with its contract, lease, deposit and instalment fields as a
 * Serializable bean that callers fill and read through plain getters and setters. Money amounts
 * (unpay_price, base_price, service_fee, price, late_fees) are stored as ints. The Str getters
 * turn each amount into text through UnitUtils.cent2Yen, and the Double getters parse that text
 * back into a Double. Two getter and setter pairs, getStatus/setStatus and
 * getPay_status/setPay_status, share the single pay_status field. No rule links one field to
 * another, so every value is whatever the caller last set.
 */
package com.belrelix.pay.model;

import com.belrelix.pay.utils.UnitUtils;

import java.io.Serializable;

/**
 * Default serialization writes every non-transient field, including subpay, and succeeds only if
 * the object held there is itself serializable. No serialVersionUID is declared, so adding or
 * removing fields changes the computed one and stops older serialized copies from being read back.
 */
public class PayModel implements Serializable {


    /**
     * Deposit fields are strings, unlike the int money fields, so no conversion helper covers
     * deposit_price. Each starts as null until set.
     */
    private String deposit_id;

    private String deposit_exist;

    private String deposit_price;

    private String deposit_status;

    /**
     * pay_status is the single field behind both getStatus and getPay_status.
     */
    private int pay_id;
    private String payee;
    private int pay_status;
    private int unpay_price;
    private String end_date;
    private int contract_id;
    private int user_pay_type;
    private String contract_url;

    private int elec_exist;
    private String lease_begin;
    private String lease_end;

    private String status_time;
    private String contract_des;
    private String contract_no;
    private int contract_status;

    private int index;
    private String address;
    private String prepay_date;
    private String start_date;
    /**
     * These ints start at 0 when never set. The matching Str and Double getters convert them again
     * on each call and keep no cached result.
     */
    private int price;
    private int base_price;
    private int service_fee;
    /**
     * Only setSubpay and getSubpay touch subpay. The separate subpay_count and subpay_id ints are
     * not kept in step with it here.
     */
    private SubPayModel subpay;
    private int subpay_count;
    private int late_fees;
    private int subpay_id;

    public int getPay_id() {
        return pay_id;
    }

    public void setPay_id(int pay_id) {
        this.pay_id = pay_id;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    /**
     * Returns pay_status, the same value as getPay_status, so a value written through either
     * setter shows in both getters.
     */
    public int getStatus() {
        return pay_status;
    }

    /**
     * Writes pay_status exactly as setPay_status does, so the later of the two calls wins.
     */
    public void setStatus(int status) {
        this.pay_status = status;
    }

    public void setSubpay(SubPayModel subpay) {
        this.subpay = subpay;
    }

    public SubPayModel getSubpay() {
        return subpay;
    }

    /**
     * Starts as the string "0" rather than null, so getRenege_status returns "0" until it is set,
     * unlike the other String fields.
     */
    private String renege_status = "0";

    public String getRenege_status() {
        return renege_status;
    }

    public void setRenege_status(String renege_status) {
        this.renege_status = renege_status;
    }

    public String getDeposit_id() {
        return deposit_id;
    }

    public void setDeposit_id(String deposit_id) {
        this.deposit_id = deposit_id;
    }

    public String getDeposit_exist() {
        return deposit_exist;
    }

    public void setDeposit_exist(String deposit_exist) {
        this.deposit_exist = deposit_exist;
    }

    public String getDeposit_price() {
        return deposit_price;
    }

    public void setDeposit_price(String deposit_price) {
        this.deposit_price = deposit_price;
    }

    public String getDeposit_status() {
        return deposit_status;
    }

    public void setDeposit_status(String deposit_status) {
        this.deposit_status = deposit_status;
    }

    public String getContract_url() {
        return contract_url;
    }

    public void setContract_url(String contract_url) {
        this.contract_url = contract_url;
    }

    public int getElec_exist() {
        return elec_exist;
    }

    public void setElec_exist(int elec_exist) {
        this.elec_exist = elec_exist;
    }

    public String getLease_begin() {
        return lease_begin;
    }

    public void setLease_begin(String lease_begin) {
        this.lease_begin = lease_begin;
    }

    public String getLease_end() {
        return lease_end;
    }

    public void setLease_end(String lease_end) {
        this.lease_end = lease_end;
    }

    public String getStatus_time() {
        return status_time;
    }

    public void setStatus_time(String status_time) {
        this.status_time = status_time;
    }

    public String getContract_des() {
        return contract_des;
    }

    public void setContract_des(String contract_des) {
        this.contract_des = contract_des;
    }

    public String getContract_no() {
        return contract_no;
    }

    public void setContract_no(String contract_no) {
        this.contract_no = contract_no;
    }

    public int getContract_status() {
        return contract_status;
    }

    public void setContract_status(int contract_status) {
        this.contract_status = contract_status;
    }

    public int getLate_fees() {
        return late_fees;
    }

    public void setLate_fees(int late_fees) {
        this.late_fees = late_fees;
    }

    /**
     * Converts late_fees through UnitUtils.cent2Yen on every call. Late fees have no Double
     * getter, unlike the other amounts.
     */
    public String getLate_feesStr() {
        return UnitUtils.cent2Yen(late_fees);
    }

    public int getSubpay_id() {
        return subpay_id;
    }

    public void setSubpay_id(int subpay_id) {
        this.subpay_id = subpay_id;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getUnpay_price() {
        return unpay_price;
    }

    public void setUnpay_price(int unpay_price) {
        this.unpay_price = unpay_price;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getContract_id() {
        return contract_id;
    }

    public void setContract_id(int contract_id) {
        this.contract_id = contract_id;
    }

    public int getUser_pay_type() {
        return user_pay_type;
    }

    public void setUser_pay_type(int user_pay_type) {
        this.user_pay_type = user_pay_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stored as a double with a default of 0.0. No getter here uses it in any amount.
     */
    private double insallment_rate;

    public double getInsallment_rate() {
        return insallment_rate;
    }

    public void setInsallment_rate(double insallment_rate) {
        this.insallment_rate = insallment_rate;
    }

    public int getSubpay_count() {
        return subpay_count;
    }

    public void setSubpay_count(int subpay_count) {
        this.subpay_count = subpay_count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public int getService_fee() {
        return service_fee;
    }

    public void setService_fee(int service_fee) {
        this.service_fee = service_fee;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPrepay_date() {
        return prepay_date;
    }

    public void setPrepay_date(String prepay_date) {
        this.prepay_date = prepay_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * Converts unpay_price on each call, so a later setUnpay_price shows in the next result.
     */
    public String getUnpay_priceStr() {
        return UnitUtils.cent2Yen(unpay_price);
    }

    /**
     * Parses the text from getUnpay_priceStr with Double.parseDouble, which throws
     * NumberFormatException if that text is not a decimal number. The result is boxed into a
     * Double.
     */
    public Double getUnpay_priceDouble() {
        return Double.parseDouble(getUnpay_priceStr());
    }

    public String getBase_priceStr() {
        return UnitUtils.cent2Yen(base_price);
    }

    /**
     * Depends on getBase_priceStr, so it returns whatever number that text holds and fails in the
     * same way if the text will not parse.
     */
    public Double getBase_priceDouble() {
        return Double.parseDouble(getBase_priceStr());
    }

    public String getService_feeStr() {
        return UnitUtils.cent2Yen(service_fee);
    }

    /**
     * Parses getService_feeStr, so a change to the cent2Yen text format changes this result or
     * makes it throw.
     */
    public Double getService_feeDouble() {
        return Double.parseDouble(getService_feeStr());
    }

    public String getPriceStr() {
        return UnitUtils.cent2Yen(price);
    }

    /**
     * Parses getPriceStr rather than dividing price directly, so it always agrees with the
     * displayed text.
     */
    public Double getPriceDouble() {
        return Double.parseDouble(getPriceStr());
    }
}
