/*
 * Holds a user's identity verification data: name, ID type and number, front and back ID photos,
 * validity date, liveness status and best image, four verification status codes, and a home
 * address split from province down to house number. The getters behave in two ways. Name, photo
 * references and address parts return "" in place of null or empty, while the ID number, valid
 * date, photo URLs and best image return the raw field.
 */
package com.belrelix.pay.business.model;

import android.text.TextUtils;

/**
 * 用户认证信息
 */
public class UserAuthModel {
    private String user_name;
    private int user_id_type;
    private String user_id_no;
    /**
     * Each side of the ID is stored twice, as a value and as a URL. Only the value's getter gives
     * a "" default.
     */
    private String user_id_pos_photo;
    private String user_id_pos_photo_url;
    private String user_id_neg_photo;
    private String user_id_neg_photo_url;
    private String valid_date;
    /**
     * Liveness status is kept apart from the four status fields below, which share their names
     * with JobModel's.
     */
    private int live_auth_status;
    private String image_best;
    private String image_best_url;

    private int job_auth_status;
    private int id_auth_status;
    private int phone_auth_status;
    private int user_credit_auth_status;
    private String address_province;
    private String address_city;
    private String address_district;
    private String address_community;
    /**
     * Building, unit, floor and house getters give "" when missing and add no separator, so any
     * labels or spacing come from the caller.
     */
    private String address_building_no;
    private String address_unit_no;
    private String address_floor_no;
    private String address_house_no;


    public int getLive_auth_status() {
        return live_auth_status;
    }

    public void setLive_auth_status(int live_auth_status) {
        this.live_auth_status = live_auth_status;
    }

    public String getAddress_building_no() {
        return !TextUtils.isEmpty(address_building_no) ? address_building_no : "";
    }

    public void setAddress_building_no(String address_building_no) {
        this.address_building_no = address_building_no;
    }

    public String getAddress_unit_no() {
        return !TextUtils.isEmpty(address_unit_no) ? address_unit_no : "";
    }

    public void setAddress_unit_no(String address_unit_no) {
        this.address_unit_no = address_unit_no;
    }

    public String getAddress_floor_no() {
        return !TextUtils.isEmpty(address_floor_no) ? address_floor_no : "";
    }

    public void setAddress_floor_no(String address_floor_no) {
        this.address_floor_no = address_floor_no;
    }

    public String getAddress_house_no() {
        return !TextUtils.isEmpty(address_house_no) ? address_house_no : "";
    }

    public void setAddress_house_no(String address_house_no) {
        this.address_house_no = address_house_no;
    }

    public String getImage_best() {
        // Returned as stored, with no default, so it can be null.
        return image_best;
    }

    public void setImage_best(String image_best) {
        this.image_best = image_best;
    }

    public String getImage_best_url() {
        return image_best_url;
    }

    public void setImage_best_url(String image_best_url) {
        this.image_best_url = image_best_url;
    }

    public String getUser_id_neg_photo_url() {
        return user_id_neg_photo_url;
    }

    public void setUser_id_neg_photo_url(String user_id_neg_photo_url) {
        this.user_id_neg_photo_url = user_id_neg_photo_url;
    }

    public String getUser_id_pos_photo_url() {
        return user_id_pos_photo_url;
    }

    public void setUser_id_pos_photo_url(String user_id_pos_photo_url) {
        this.user_id_pos_photo_url = user_id_pos_photo_url;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public int getUser_id_type() {
        return user_id_type;
    }

    public void setUser_id_type(int user_id_type) {
        this.user_id_type = user_id_type;
    }

    public String getUser_id_no() {
        // The ID number has no default and can be null, unlike the name.
        return user_id_no;
    }

    public void setUser_id_no(String user_id_no) {
        this.user_id_no = user_id_no;
    }

    public String getUser_name() {
        // A missing name becomes "", so display code can use it directly.
        return !TextUtils.isEmpty(user_name) ? user_name : "";
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id_pos_photo() {
        return !TextUtils.isEmpty(user_id_pos_photo) ? user_id_pos_photo : "";
    }

    public void setUser_id_pos_photo(String user_id_pos_photo) {
        this.user_id_pos_photo = user_id_pos_photo;
    }

    public String getUser_id_neg_photo() {
        return !TextUtils.isEmpty(user_id_neg_photo) ? user_id_neg_photo : "";
    }

    public void setUser_id_neg_photo(String user_id_neg_photo) {
        this.user_id_neg_photo = user_id_neg_photo;
    }

    public String getAddress_province() {
        // With a province, a trailing space is added. For example, province "A", city "B" and
        // district "C" joined give "A B C", and without a province the result starts at "B ".
        return !TextUtils.isEmpty(address_province) ? address_province + " " : "";
    }

    public void setAddress_province(String address_province) {
        this.address_province = address_province;
    }

    public String getAddress_city() {
        return !TextUtils.isEmpty(address_city) ? address_city + " " : "";
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_district() {
        // District and community come back bare, so text that follows them directly has no space
        // between.
        return !TextUtils.isEmpty(address_district) ? address_district : "";
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getAddress_community() {
        return !TextUtils.isEmpty(address_community) ? address_community : "";
    }

    public void setAddress_community(String address_community) {
        this.address_community = address_community;
    }

    public int getJob_auth_status() {
        return job_auth_status;
    }

    public void setJob_auth_status(int job_auth_status) {
        this.job_auth_status = job_auth_status;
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
