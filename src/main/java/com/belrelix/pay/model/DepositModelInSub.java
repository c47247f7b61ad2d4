/*
 * Holds deposit figures as public int fields plus two date strings. Each value can be reached
 * directly or through its getter and setter, and both routes read and write the same field.
 */
package com.belrelix.pay.model;

public class DepositModelInSub {

    /**
     * Ints start at 0, so an unset amount or status cannot be told apart from a real zero.
     * PayModel keeps deposit id, exist, price and status as strings instead, so moving values
     * between the two needs conversion.
     */
    public int deposit_id;
    public int deposit_exist;
    public int deposit_price;
    public int deposit_status;
    public int deposit_channel_price;
    public int deposit_real_price;
    /**
     * Dates start empty rather than null, so callers can test them with isEmpty without a null
     * check.
     */
    public String deposit_pay_date = "";
    public String deposit_real_pay_date = "";

    public int getDeposit_id() {
        return deposit_id;
    }

    public void setDeposit_id(int deposit_id) {
        this.deposit_id = deposit_id;
    }

    public int getDeposit_exist() {
        return deposit_exist;
    }

    public void setDeposit_exist(int deposit_exist) {
        this.deposit_exist = deposit_exist;
    }

    public int getDeposit_price() {
        return deposit_price;
    }

    public void setDeposit_price(int deposit_price) {
        this.deposit_price = deposit_price;
    }

    public int getDeposit_status() {
        return deposit_status;
    }

    public void setDeposit_status(int deposit_status) {
        this.deposit_status = deposit_status;
    }

    public int getDeposit_channel_price() {
        return deposit_channel_price;
    }

    public void setDeposit_channel_price(int deposit_channel_price) {
        this.deposit_channel_price = deposit_channel_price;
    }

    public int getDeposit_real_price() {
        return deposit_real_price;
    }

    public void setDeposit_real_price(int deposit_real_price) {
        this.deposit_real_price = deposit_real_price;
    }

    public String getDeposit_real_pay_date() {
        return deposit_real_pay_date;
    }

    public void setDeposit_real_pay_date(String deposit_real_pay_date) {
        this.deposit_real_pay_date = deposit_real_pay_date;
    }

    public String getDeposit_pay_date() {
        return deposit_pay_date;
    }

    public void setDeposit_pay_date(String deposit_pay_date) {
        this.deposit_pay_date = deposit_pay_date;
    }
}
