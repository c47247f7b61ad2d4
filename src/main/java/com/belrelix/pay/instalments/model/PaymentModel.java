/*
 * Carries the path of an electronic agreement and two int flags that control whether the
 * collection agreement is shown and whether it is checked.
 */
package com.belrelix.pay.instalments.model;

/**
 * 电子合同地址
 * 
 */
public class PaymentModel {

	/** 合同地址 */
	private String agreement_path;

	/**
	 * Neither flag has a default, so both read 0 until set, and no setter restricts their values.
	 */
	private int collect_agreement_checked;
	private int show_collect_agreement;
	
	public int getShow_collect_agreement() {
		return show_collect_agreement;
	}

	public void setShow_collect_agreement(int show_collect_agreement) {
		this.show_collect_agreement = show_collect_agreement;
	}

	
	public int getCollect_agreement_checked() {
		return collect_agreement_checked;
	}

	public void setCollect_agreement_checked(int collect_agreement_checked) {
		this.collect_agreement_checked = collect_agreement_checked;
	}

	public String getAgreement_path() {
		return agreement_path;
	}

	public void setAgreement_path(String agreement_path) {
		this.agreement_path = agreement_path;
	}
}
