/*
 * Holds one user's profile as a plain data object that Gson fills by matching each JSON key to the
 * field of the same name, so renaming a field breaks the mapping. Keys missing from a reply leave
 * the strings null and the two int fields at 0. Only user_id, city_support, phone and sid have
 * setters, so those four are the values that can be written back after parsing; the others can
 * only be read once Gson has set them.
 */
package com.belrelix.commonlibrary.commonbase;

/**
 * The logged-in user, read by Gson from the login, register, apply and user-detail replies
 * (field names are the reply's keys); UserManager keeps phone, user_id, sid and city_support.
 */
public class UserModel {

    private String name;
    private String user_id_no;
    private String home_address;
    private String work_address;
    private String user_mobile;
    private int user_sex;
    private int can_edit_gender;
    private String user_id;
    private String city_support;
    private String phone;
    private String sid;

    public String getName() {
        return name;
    }

    public String getUser_id_no() {
        return user_id_no;
    }

    public String getHome_address() {
        return home_address;
    }

    public String getWork_address() {
        return work_address;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public int getCan_edit_gender() {
        return can_edit_gender;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCity_support() {
        return city_support;
    }

    public void setCity_support(String city_support) {
        this.city_support = city_support;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
