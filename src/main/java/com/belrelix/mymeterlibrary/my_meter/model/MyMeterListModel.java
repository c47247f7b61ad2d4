/*
 * One row of the meter list. JsonUtils.parseMeterList builds it from each element of the reply's
 * "list" array, and MeterListPresenter hands it to the view. Gson fills the fields by their names,
 * so the accessors only expose them.
 */
package com.belrelix.mymeterlibrary.my_meter.model;

public class MyMeterListModel {

    /**
     * Filled from the JSON key meter_status and exposed as getMeter_statuts and setMeter_statuts.
     */
    private int meter_status;
    private String meter_sn;
    private String room_name;
    /**
     * Present here but absent from MeterDetailModel; if the key is missing, the field stays at 0.
     */
    private int meter_id;
    private String meter_name;
    /**
     * Filled from the JSON key leave_kwh and read through getLave_kwh.
     */
    private double leave_kwh;

    private double leave_money;
    private int unit_price;

    public void setUnit_price(int unit_price) {
        this.unit_price = unit_price;
    }

    public void setLeave_money(double leave_money) {
        this.leave_money = leave_money;
    }

    public int getUnit_price() {
        return unit_price;
    }

    public double getLeave_money() {
        return leave_money;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public int getMeter_id() {
        return meter_id;
    }

    public void setMeter_id(int meter_id) {
        this.meter_id = meter_id;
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
}
