/*
 * Holds the summary of one past loan for a record list: id, contract number, apply time, amount,
 * days and status code. The fields are a subset of BorrowDetailModel's, with the same names. Every
 * accessor only reads or writes its field, with no defaults, so the String getters can return
 * null.
 */
package com.belrelix.pay.business.model;

/**
 * 借款记录信息
 */
public class BorrowRecordModel {
    private int id;
    private String contract_no;
    private String apply_time;
    private int loan_amount;
    private int loan_days;
    /**
     * A status code kept as an int; it is 0 until set.
     */
    private int contract_status;

    public int getLoan_amount() {
        return loan_amount;
    }

    public void setLoan_amount(int loan_amount) {
        this.loan_amount = loan_amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
}
