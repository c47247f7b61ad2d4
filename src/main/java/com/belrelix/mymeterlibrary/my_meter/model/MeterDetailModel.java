/*
 * Holds one meter's detail as Gson fills it in JsonUtils.parseMeterDetail. Gson matches JSON keys
 * to the snake_case field names, not to the getters, so the keys read are meter_status and
 * leave_kwh even where the accessor names differ. The getters and setters only read and write
 * these fields.
 */
package com.belrelix.mymeterlibrary.my_meter.model;

public class MeterDetailModel {


    /**
     * agency_id：合作商id
     */

    private String user_name;
    /**
     * Filled from the JSON key meter_status and read and written through getMeter_statuts and
     * setMeter_statuts.
     */
    private int meter_status;
    private String meter_sn;
    private String room_name;
    private String meter_name;
    /**
     * Whole numbers only; unlike leave_money and leave_kwh, this field is an int.
     */
    private int unit_price;
    /**
     * Filled from the JSON key leave_kwh and accessed through getLave_kwh and setLave_kwh.
     */
    private double leave_kwh;
    private double leave_money;
    private double current_power;
    private int agency_id;
    /**
     * Kept as a String, so the value is stored as the reply gives it.
     */
    private String user_phone;

    public double getLeave_money() {
        return leave_money;
    }

    public void setLeave_money(double leave_money) {
        this.leave_money = leave_money;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getMeter_sn() {
        return meter_sn;
    }

    public void setMeter_sn(String meter_sn) {
        this.meter_sn = meter_sn;
    }

    public String getMeter_name() {
        return meter_name;
    }

    public void setMeter_name(String meter_name) {
        this.meter_name = meter_name;
    }

    public int getMeter_statuts() {
        return meter_status;
    }

    public void setMeter_statuts(int meter_statuts) {
        this.meter_status = meter_statuts;
    }

    public double getLave_kwh() {
        return leave_kwh;
    }

    public void setLave_kwh(double lave_kwh) {
        this.leave_kwh = lave_kwh;
    }

    public double getCurrent_power() {
        return current_power;
    }

    public void setCurrent_power(double current_power) {
        this.current_power = current_power;
    }

    public int getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(int unit_price) {
        this.unit_price = unit_price;
    }

    public int getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(int agency_id) {
        this.agency_id = agency_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
