/*
 * Serializable holder for a bank card's code, bind id and expiry value, card name and number
 * parts, and a token, accessed through getters and setters.
 */
package com.belrelix.pay.home.model;

import java.io.Serializable;

public class BankCardModel implements Serializable {

    /**
     * Fields are package-private, so classes in this package can also set them directly. Unset
     * strings read as null.
     */
    String bankcode;
    String bindid;
    /**
     * The only numeric field; it reads 0 until set.
     */
    long bindvalidthru;
    String card_last;
    String card_name;
    String card_top;
    String bank_card_token;

    public String getBankcode() {
        return bankcode;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getBindid() {
        return bindid;
    }

    public void setBindid(String bindid) {
        this.bindid = bindid;
    }

    public long getBindvalidthru() {
        return bindvalidthru;
    }

    public void setBindvalidthru(long bindvalidthru) {
        this.bindvalidthru = bindvalidthru;
    }

    public String getCard_last() {
        return card_last;
    }

    public void setCard_last(String card_last) {
        this.card_last = card_last;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_top() {
        return card_top;
    }

    public void setCard_top(String card_top) {
        this.card_top = card_top;
    }

    public String getBank_card_token() {
        return bank_card_token;
    }
}
