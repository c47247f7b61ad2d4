/*
 * Holds one loan contract for the repayment detail view: amounts, day counts, the bank cards used
 * for lending and repayment, and the overdue figures. Most accessors only read or write their
 * field. Two date getters put a display value in place of a null or empty string.
 */
package com.belrelix.pay.business.model;

import android.text.TextUtils;

/**
 * 还款详情信息
 */
public class BorrowDetailModel {
    private int id;
    private String contract_no;
    private String apply_time;
    /**
     * Money and day figures are ints and are stored as set. Totals such as
     * total_need_repayment_amount are not worked out from the other fields here.
     */
    private int loan_amount;
    private int loan_days;
    private int contract_status;
    private String user_bank_name;
    private String user_bank_card_no;
    private String repayment_day;
    private String repayment_bank_card_no;
    private String repayment_bank_name;
    private int day_interest;
    private int service_amount;
    private int break_amount;
    private int total_interest;
    private int penalty_interest;
    private int total_need_repayment_amount;
    private int overdue_days;
    private int overdue_fine_amount;
    private String last_repayment_day;

    public int getService_amount() {
        return service_amount;
    }

    public void setService_amount(int service_amount) {
        this.service_amount = service_amount;
    }

    public int getBreak_amount() {
        return break_amount;
    }

    public void setBreak_amount(int break_amount) {
        this.break_amount = break_amount;
    }

    public String getLast_repayment_day() {
        // TextUtils.isEmpty is true for both null and "", so this getter never returns null.
        return !TextUtils.isEmpty(last_repayment_day) ? last_repayment_day : "";
    }

    public void setLast_repayment_day(String last_repayment_day) {
        this.last_repayment_day = last_repayment_day;
    }

    public int getOverdue_days() {
        return overdue_days;
    }

    public void setOverdue_days(int overdue_days) {
        this.overdue_days = overdue_days;
    }

    public int getOverdue_fine_amount() {
        return overdue_fine_amount;
    }

    public void setOverdue_fine_amount(int overdue_fine_amount) {
        this.overdue_fine_amount = overdue_fine_amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unlike the two date getters, the other String getters return the field as it is, which can
     * be null if it was never set.
     */
    public String getContract_no() {
        return contract_no;
    }

    public void setContract_no(String contract_no) {
        this.contract_no = contract_no;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public int getLoan_amount() {
        return loan_amount;
    }

    public void setLoan_amount(int loan_amount) {
        this.loan_amount = loan_amount;
    }

    public int getLoan_days() {
        return loan_days;
    }

    public void setLoan_days(int loan_days) {
        this.loan_days = loan_days;
    }

    public int getContract_status() {
        return contract_status;
    }

    public void setContract_status(int contract_status) {
        this.contract_status = contract_status;
    }

    public String getUser_bank_card_no() {
        return user_bank_card_no;
    }

    public void setUser_bank_card_no(String user_bank_card_no) {
        this.user_bank_card_no = user_bank_card_no;
    }

    public String getUser_bank_name() {
        return user_bank_name;
    }

    public void setUser_bank_name(String user_bank_name) {
        this.user_bank_name = user_bank_name;
    }

    public String getRepayment_day() {
        // An empty or null repayment day becomes a fixed not-yet-repaid label instead of "". A
        // caller testing for emptiness will never see an empty value here.
        return !TextUtils.isEmpty(repayment_day) ? repayment_day : "未还款";
    }

    /**
     * The parameter name differs from the field, but the value goes straight into repayment_day.
     */
    public void setRepayment_day(String repayment_datetime) {
        this.repayment_day = repayment_datetime;
    }

    public String getRepayment_bank_card_no() {
        return repayment_bank_card_no;
    }

    public void setRepayment_bank_card_no(String repayment_bank_card_no) {
        this.repayment_bank_card_no = repayment_bank_card_no;
    }

    public String getRepayment_bank_name() {
        return repayment_bank_name;
    }

    public void setRepayment_bank_name(String repayment_bank_name) {
        this.repayment_bank_name = repayment_bank_name;
    }

    public int getDay_interest() {
        return day_interest;
    }

    public void setDay_interest(int day_interest) {
        this.day_interest = day_interest;
    }

    public int getTotal_interest() {
        return total_interest;
    }

    public void setTotal_interest(int total_interest) {
        this.total_interest = total_interest;
    }

    public int getPenalty_interest() {
        return penalty_interest;
    }

    public void setPenalty_interest(int penalty_interest) {
        this.penalty_interest = penalty_interest;
    }

    public int getTotal_need_repayment_amount() {
        return total_need_repayment_amount;
    }

    public void setTotal_need_repayment_amount(int total_need_repayment_amount) {
        this.total_need_repayment_amount = total_need_repayment_amount;
    }
}
