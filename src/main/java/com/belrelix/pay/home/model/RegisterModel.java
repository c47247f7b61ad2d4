/*
 * A read-only holder for the register config; regwx stays null when the response lacks it.
 */
package com.belrelix.pay.home.model;

/**
 * The "register" part of /c/globalconfig/: regwx is the password rule (a regular expression) for
 * new accounts.
 */
public class RegisterModel {

    private String regwx;

    public String getRegwx() {
        return regwx;
    }
}
