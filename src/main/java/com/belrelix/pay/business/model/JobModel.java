/*
 * Holds a user's job verification data: job, income and company contact and address, together with
 * the status codes of the other verification steps. Most String getters return "" in place of null
 * or empty, so callers can join the values without null checks. Province and city add a trailing
 * space when present. For example, province "A", city "B" and district "C" joined in that order
 * give "A B C", and an empty city gives "A C".
 */
package com.belrelix.pay.business.model;

import android.text.TextUtils;

/**
 * 工作认证信息
 */
public class JobModel {
    private int id;
    /**
     * Auth status and job status are ints with no defaults, so they read 0 until set.
     */
    private int job_auth_status;
    private int job_status;
    private String job_title;
    private int job_income;
    private String company_name;
    private String company_address_province;
    private String company_address_city;
    private String company_address_district;
    private String company_address_detail;
    private String company_email;
    private String company_telephone;
    /**
     * These three status codes share their names with fields in UserAuthModel.
     */
    private int id_auth_status;
    private int phone_auth_status;
    private int user_credit_auth_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJob_auth_status() {
        return job_auth_status;
    }

    public void setJob_auth_status(int job_auth_status) {
        this.job_auth_status = job_auth_status;
    }

    public int getJob_status() {
        return job_status;
    }

    public void setJob_status(int job_status) {
        this.job_status = job_status;
    }

    public int getJob_income() {
        return job_income;
    }

    public void setJob_income(int job_income) {
        this.job_income = job_income;
    }

    public String getJob_title() {
        return !TextUtils.isEmpty(job_title) ? job_title : "";
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getCompany_name() {
        return !TextUtils.isEmpty(company_name) ? company_name : "";
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_address_province() {
        // Only province and city carry a separator. District and detail come back bare, so any
        // space between them must come from the caller.
        return !TextUtils.isEmpty(company_address_province) ? company_address_province + " " : "";
    }

    public void setCompany_address_province(String company_address_province) {
        this.company_address_province = company_address_province;
    }

    public String getCompany_address_city() {
        return !TextUtils.isEmpty(company_address_city) ? company_address_city + " " : "";
    }

    public void setCompany_address_city(String company_address_city) {
        this.company_address_city = company_address_city;
    }

    public String getCompany_address_district() {
        return !TextUtils.isEmpty(company_address_district) ? company_address_district : "";
    }

    public void setCompany_address_district(String company_address_district) {
        this.company_address_district = company_address_district;
    }

    public String getCompany_address_detail() {
        return !TextUtils.isEmpty(company_address_detail) ? company_address_detail : "";
    }

    /**
     * The parameter name differs, but it sets company_address_detail.
     */
    public void setCompany_address_detail(String company_address) {
        this.company_address_detail = company_address;
    }

    public String getCompany_email() {
        return !TextUtils.isEmpty(company_email) ? company_email : "";
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getCompany_telephone() {
        // Like the other company getters, this gives "" instead of null, so a missing telephone
        // shows as blank.
        return !TextUtils.isEmpty(company_telephone) ? company_telephone : "";
    }

    public void setCompany_telephone(String company_telephone) {
        this.company_telephone = company_telephone;
    }

    public int getId_auth_status() {
        return id_auth_status;
    }

    public void setId_auth_status(int id_auth_status) {
        this.id_auth_status = id_auth_status;
    }

    public int getPhone_auth_status() {
        return phone_auth_status;
    }

    public void setPhone_auth_status(int phone_auth_status) {
        this.phone_auth_status = phone_auth_status;
    }

    public int getUser_credit_auth_status() {
        return user_credit_auth_status;
    }

    public void setUser_credit_auth_status(int user_credit_auth_status) {
        this.user_credit_auth_status = user_credit_auth_status;
    }
}
