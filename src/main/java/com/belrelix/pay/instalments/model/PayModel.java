/*
 * Holds one instalment plan of a contract: ids, payee, contract text, status flags, deposit data
 * and amounts. Each int amount has a getter that passes it to UnitUtils.cent2Yen for display, and
 * a matching Double getter that parses that text back into a number. The nested SubPayModel
 * carries the sub-contract state.
 */
package com.belrelix.pay.instalments.model;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.pay.home.model.SubPayModel;

import java.io.Serializable;

/**
 * Java serialization of an instance throws NotSerializableException when subpay is non-null and
 * SubPayModel is not Serializable as well.
 */
public class PayModel implements Serializable{

	/** 分期信息id */
	private int pay_id;

	/** 收款方账户名称 */
	private String payee;

	/** 次合约状态 */
	private SubPayModel subpay;
	
	/**
	 * 退房申请状态 0未申请 1申请中
	 */
	private String renege_status = "0";
	
	/**
	 * 退房申请状态 0未申请 1申请中 2不通意
	 */
	private String sublet_status = "0";
	
	
	/**
	 * 是否已转租
	 */

	private String is_subleted = "0";

	
	/** 次合约ID */
	private int subpay_id;
	
	/** 应付逾期金额 */
	private int late_fees;

	/**
	 * 实际结算日期estimate_settlement_date拼在 「年月日」后面
	 */
	private String status_time;
	
	/** 合同描述 */
	private String contract_des;
	
	/** 合同号 */
	private String contract_no;

	/** 合同ID */
	private int contract_id;

	/** 地址 */
	private String address;

	/** 电子合同地址 */
	private String contract_url;

	/** 供款金额 */
	private int unpay_price;
	/** 见下表 */
	private int index;

	/** 账单未交 0：已交；1：未交纳；*/
	private int pay_status;

	/** 合约状态 见下表 */
	private int contract_status;

	/** 用户付款方式0：线上付款，1：自主收款。默认是0 */
	private int user_pay_type;

	/** 是否有收款协议 ： 0：没有；1有 */
	private int elec_exist;

	/** 押金id */
	private String deposit_id;

	/** 0：不存在押金，1存在押金 */
	private String deposit_exist;

	/** 押金金额 */
	private String deposit_price;

	/** 0未付 1已付款 */
	private String deposit_status;

	/** 次合约数目 */
	private int subpay_count;

	/** 利率,百分比数字，例如1.2 */
	private double insallment_rate;

	public int getLate_fees() {
		return late_fees;
	}

	public void setLate_fees(int late_fees) {
		this.late_fees = late_fees;
	}

	/**
	 * Formats late_fees through UnitUtils.cent2Yen and returns that text unchanged.
	 */
	public String getLate_feesStr() {
		return UnitUtils.cent2Yen(late_fees);
	}

	/** 服务费 */
	private int service_fee;

	/** 基础价格 */
	private int base_price;

	/** 下期供款时间 */
	private String prepay_date;

	/** 供款开始时间 */
	private String start_date;

	/** 供款结束时间 */
	private String end_date;

	/** 租金成交价格 */
	private int price;

	/**
	 * lease_begin and lease_end have no default, so they read back as null until set.
	 */
	private String lease_begin;

	private String lease_end;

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
	 * getStatus and setStatus read and write the same pay_status field as getPay_status and
	 * setPay_status, so the two pairs are interchangeable.
	 */
	public int getStatus() {
		return pay_status;
	}

	public void setStatus(int status) {
		this.pay_status = status;
	}

	public void setSubpay (SubPayModel subpay) {
		this.subpay = subpay;
	}

	public SubPayModel getSubpay () {
		return subpay;
	}
	
	
	/**
	 * The three sublet and renege flags are strings that default to "0", so callers must compare
	 * them as text, for example with "0".equals(...), and not as ints.
	 */
	public String getRenege_status() {
		return renege_status;
	}

	public void setRenege_status(String renege_status) {
		this.renege_status = renege_status;
	}

	/**
	 * Unlike DepositModelInSub, which stores the deposit fields as ints, this class keeps them as
	 * Strings. Copying between the two needs an explicit conversion.
	 */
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
	 * Per the field comment, the rate is a percent number, so a stored 1.2 means 1.2 percent and
	 * not a 1.2 factor.
	 */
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

	public String getUnpay_priceStr() {
		return UnitUtils.cent2Yen(unpay_price);
	}

	/**
	 * Parses the output of getUnpay_priceStr with Double.parseDouble. If cent2Yen returned "1.50",
	 * the result would be 1.5. Text that is not a plain number, such as text with grouping
	 * separators or a currency sign, makes this throw NumberFormatException, and the other Double
	 * getters share that behaviour.
	 */
	public Double getUnpay_priceDouble() {
		return Double.parseDouble(getUnpay_priceStr());
	}

	
	public String getBase_priceStr() {
		return UnitUtils.cent2Yen(base_price);
	}

	public Double getBase_priceDouble() {
		return Double.parseDouble(getBase_priceStr());
	}
	
	public String getService_feeStr() {
		return UnitUtils.cent2Yen(service_fee);
	}

	public Double getService_feeDouble() {
		return Double.parseDouble(getService_feeStr());
	}
	
	public String getPriceStr() {
		return UnitUtils.cent2Yen(price);
	}

	public Double getPriceDouble() {
		return Double.parseDouble(getPriceStr());
	}

	public String getIs_subleted() {
		return is_subleted;
	}

	public void setIs_subleted(String is_subleted) {
		this.is_subleted = is_subleted;
	}

	public String getSublet_status() {
		return sublet_status;
	}

	public void setSublet_status(String sublet_status) {
		this.sublet_status = sublet_status;
	}
}
