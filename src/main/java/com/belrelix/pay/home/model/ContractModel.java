/*
 * Holds a contract's name and URL together with a boolean flag and a local path that callers set.
 */
package com.belrelix.pay.home.model;

public class ContractModel {

    /**
     * All three strings start as null, and the flag starts as false.
     */
    private java.lang.String eleContract_name;
    private java.lang.String eleContract_url;
    private boolean localHave;
    private java.lang.String localPath;

    public java.lang.String getEleContract_name() {
        return eleContract_name;
    }

    public void setEleContract_name(java.lang.String eleContract_name) {
        this.eleContract_name = eleContract_name;
    }

    public java.lang.String getEleContract_url() {
        return eleContract_url;
    }

    public void setEleContract_url(java.lang.String eleContract_url) {
        this.eleContract_url = eleContract_url;
    }

    public void setLocalHave(boolean localHave) {
        this.localHave = localHave;
    }

    public java.lang.String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(java.lang.String localPath) {
        this.localPath = localPath;
    }

    @Override
    public java.lang.String toString() {
        return "ContractModel{" +
                "eleContract_name='" + eleContract_name + '\'' +
                ", eleContract_url='" + eleContract_url + '\'' +
                '}';
    }
}
