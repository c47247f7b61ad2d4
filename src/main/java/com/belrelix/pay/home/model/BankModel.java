/*
 * Holds one bindable bank as read by Gson; it has no setters, so its name and code are only ever
 * filled from JSON.
 */
package com.belrelix.pay.home.model;

import java.io.Serializable;

/**
 * A bank that cards can be bound from (banks of reqBankList), read by Gson.
 */
public class BankModel implements Serializable {

    private String bank_name;
    private String bank_code;

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }
}
