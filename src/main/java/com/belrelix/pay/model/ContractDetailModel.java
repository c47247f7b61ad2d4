/*
 * Plain holder for one numbered entry with a pay state, a pay date and several amount strings. It
 * is filled through setters and printed by toString. Every string except payDate starts empty, so
 * those getters return "" rather than null until a setter stores null. index and payState start at
 * 0.
 */
package com.belrelix.pay.model;

public class ContractDetailModel {

    /**
     * An unset index or payState reads 0, which cannot be told apart from a stored 0.
     */
    private int index;
    private int payState;
    /**
     * Has no initializer, so it stays null until setPayDate runs.
     */
    private java.lang.String payDate;
    /**
     * Amounts are kept as text, so any arithmetic must parse them first and handle the empty
     * default.
     */
    private java.lang.String unPayPrice = "";
    private java.lang.String realPayPrice = "";
    private java.lang.String realPayData = "";
    private java.lang.String rentFee = "";
    private java.lang.String serviceFee = "";
    private java.lang.String overDueFine = "";
    private java.lang.String channelFee = "";
    private java.lang.String voucherFee = "";

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public java.lang.String getPayDate() {
        return payDate;
    }

    public void setPayDate(java.lang.String payDate) {
        this.payDate = payDate;
    }

    public java.lang.String getUnPayPrice() {
        return unPayPrice;
    }

    public void setUnPayPrice(java.lang.String unPayPrice) {
        this.unPayPrice = unPayPrice;
    }

    public java.lang.String getRealPayPrice() {
        return realPayPrice;
    }

    public void setRealPayPrice(java.lang.String realPayPrice) {
        this.realPayPrice = realPayPrice;
    }

    public java.lang.String getRealPayData() {
        return realPayData;
    }

    public void setRealPayData(java.lang.String realPayData) {
        this.realPayData = realPayData;
    }

    public java.lang.String getRentFee() {
        return rentFee;
    }

    public void setRentFee(java.lang.String rentFee) {
        this.rentFee = rentFee;
    }

    public java.lang.String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(java.lang.String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public java.lang.String getOverDueFine() {
        return overDueFine;
    }

    public void setOverDueFine(java.lang.String overDueFine) {
        this.overDueFine = overDueFine;
    }

    public java.lang.String getChannelFee() {
        return channelFee;
    }

    public void setChannelFee(java.lang.String channelFee) {
        this.channelFee = channelFee;
    }

    public java.lang.String getVoucherFee() {
        return voucherFee;
    }

    public void setVoucherFee(java.lang.String voucherFee) {
        this.voucherFee = voucherFee;
    }

    @Override
    public java.lang.String toString() {
        return "ContractDetailModel{" +
                "index=" + index +
                ", payState=" + payState +
                ", payDate='" + payDate + '\'' +
                ", unPayPrice='" + unPayPrice + '\'' +
                ", rentFee='" + rentFee + '\'' +
                ", serviceFee='" + serviceFee + '\'' +
                ", overDueFine='" + overDueFine + '\'' +
                ", channelFee='" + channelFee + '\'' +
                ", voucherFee='" + voucherFee + '\'' +
                '}';
    }
}
