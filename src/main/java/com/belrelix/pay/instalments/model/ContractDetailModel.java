/*
 * Holds one instalment row of a rental contract: its position, payment state, due and paid dates,
 * and the fee amounts that make up what is owed. Every amount is kept as text and is never parsed
 * here, so callers must format and convert values themselves.
 */
package com.belrelix.pay.instalments.model;

/**
 * 租金返回数据
 * 
 */
public class ContractDetailModel{

	/**
	 * Row position. It has no default and stays 0 until setIndex is called, and nothing here
	 * checks it for range or duplicates.
	 */
	private int index;
	
	/**
	 * 0:待付款 1:预付款 2:已付款 3:逾期 4:审核中
	 */
	private int payState;

	/**
	 * 应付款时间
	 */
	private String payDate;

	/**
	 * 应付金额
	 */
	private String unPayPrice = "";
	
	/**
	 * 实付金额
	 */
	private String realPayPrice = "";
	
	/**
	 * 实付日期
	 */
	private String realPayData = "";

	/**
	 * 租金
	 */
	private String rentFee = "";

	/**
	 * 服务费
	 */
	private String serviceFee = "";

	/**
	 * 逾期金额
	 */
	private String overDueFine = "";
	
	/**
	 * 通道费
	 */
	private String channelFee = "";
	
	/**
	 * 劵抵扣金额
	 */
	private String voucherFee = "";

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPayState() {
		return payState;
	}

	/**
	 * The documented codes are 0 to 4, but any int is stored as given, so callers must handle
	 * values outside that range.
	 */
	public void setPayState(int payState) {
		this.payState = payState;
	}

	public String getPayDate() {
		return payDate;
	}

	/**
	 * payDate is the only String field with no "" default, so it reads back as null until this
	 * setter runs.
	 */
	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getUnPayPrice() {
		return unPayPrice;
	}

	public void setUnPayPrice(String unPayPrice) {
		this.unPayPrice = unPayPrice;
	}

	public String getRealPayPrice() {
		return realPayPrice;
	}

	public void setRealPayPrice(String realPayPrice) {
		this.realPayPrice = realPayPrice;
	}

	public String getRealPayData() {
		return realPayData;
	}

	public void setRealPayData(String realPayData) {
		this.realPayData = realPayData;
	}

	public String getRentFee() {
		return rentFee;
	}

	public void setRentFee(String rentFee) {
		this.rentFee = rentFee;
	}

	public String getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getOverDueFine() {
		return overDueFine;
	}

	public void setOverDueFine(String overDueFine) {
		this.overDueFine = overDueFine;
	}

	public String getChannelFee() {
		return channelFee;
	}

	public void setChannelFee(String channelFee) {
		this.channelFee = channelFee;
	}

	public String getVoucherFee() {
		return voucherFee;
	}

	public void setVoucherFee(String voucherFee) {
		this.voucherFee = voucherFee;
	}

	/**
	 * Builds a debug string that wraps each text field in single quotes. A payDate that was never
	 * set prints as 'null', and a field left at its default prints as ''.
	 */
	@Override
	public String toString() {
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
