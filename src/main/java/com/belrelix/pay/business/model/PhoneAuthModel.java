/*
 * Holds two contacts, each with an id, name, relation code and mobile number. The name getters add
 * "/" when a name is present, so name plus mobile joins as "Ann/555", and a missing name leaves
 * only the mobile. Relation codes are ints that read 0 until set.
 */
package com.belrelix.pay.business.model;

import android.text.TextUtils;

/**
 * 联系信息
 */
public class PhoneAuthModel {
    private int user_linkman_id;
    private String user_linkman_name;
    private int user_linkman_relation;
    private String user_linkman_mobile;
    private int user_linkman2_id;
    private String user_linkman2_name;
    private int user_linkman2_relation;
    private String user_linkman2_mobile;

    public String getUser_linkman2_name() {
        // A null or empty second name gives "", with no separator.
        return !TextUtils.isEmpty(user_linkman2_name) ? user_linkman2_name + "/" : "";
    }

    public void setUser_linkman2_name(String user_linkman2_name) {
        this.user_linkman2_name = user_linkman2_name;
    }

    public int getUser_linkman_relation() {
        return user_linkman_relation;
    }

    public void setUser_linkman_relation(int user_linkman_relation) {
        this.user_linkman_relation = user_linkman_relation;
    }

    public int getUser_linkman_id() {
        return user_linkman_id;
    }

    public void setUser_linkman_id(int user_linkman_id) {
        this.user_linkman_id = user_linkman_id;
    }

    public String getUser_linkman_name() {
        return !TextUtils.isEmpty(user_linkman_name) ? user_linkman_name + "/" : "";
    }

    public void setUser_linkman_name(String user_linkman_name) {
        this.user_linkman_name = user_linkman_name;
    }

    public int getUser_linkman2_id() {
        return user_linkman2_id;
    }

    public void setUser_linkman2_id(int user_linkman2_id) {
        this.user_linkman2_id = user_linkman2_id;
    }

    public String getUser_linkman_mobile() {
        // The first mobile getter turns null into "".
        return !TextUtils.isEmpty(user_linkman_mobile) ? user_linkman_mobile : "";
    }

    public void setUser_linkman_mobile(String user_linkman_mobile) {
        this.user_linkman_mobile = user_linkman_mobile;
    }

    public int getUser_linkman2_relation() {
        return user_linkman2_relation;
    }

    public void setUser_linkman2_relation(int user_linkman2_relation) {

        this.user_linkman2_relation = user_linkman2_relation;
    }

    public String getUser_linkman2_mobile() {
        // The second mobile getter returns the field as stored, so it can be null while the first
        // contact's mobile getter gives "".
        return user_linkman2_mobile;
    }

    public void setUser_linkman2_mobile(String user_linkman2_mobile) {
        this.user_linkman2_mobile = user_linkman2_mobile;
    }
}
