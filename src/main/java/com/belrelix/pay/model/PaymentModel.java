/*
 * Carries three collection-agreement values: a show flag, an agreed flag and the base agreement
 * path, each read and written through a plain getter and setter. Unlike the home models, it does
 * not implement Serializable.
 */
package com.belrelix.pay.model;

public class PaymentModel {

    /**
     * 是否显示代收协议
     */
    private int show_collect_agreement;

    /**
     * 代收协议是否同意
     */
    private int collect_agreement_checked;

    /**
     * 基础代扣协议地址
     */
    private String agreement_path;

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
