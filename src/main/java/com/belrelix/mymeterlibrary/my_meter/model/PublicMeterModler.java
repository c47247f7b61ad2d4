/*
 * Holds one recharge record that JsonUtils.parsePublicMeterList reads from the reply's "list"
 * array for MeterRechargePresenter. Gson fills the fields by name, and toString renders most of
 * them on one line.
 */
package com.belrelix.mymeterlibrary.my_meter.model;

/**
 * Function : 公摊充值记录
 */
public class PublicMeterModler {

    private String meter_sn;
    private int fee_state;
    /**
     * Text form of fee_state as the server sends it; toString leaves it out.
     */
    private String fee_state_desc;
    private String fee_time;
    /**
     * A String here, unlike the double kWh fields in the meter models, so the value is kept as
     * received and not parsed.
     */
    private String meter_kwh;
    private int user_id;

    public String getMeter_sn() {
        return meter_sn;
    }

    public void setMeter_sn(String meter_sn) {
        this.meter_sn = meter_sn;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMeter_kwh() {
        return meter_kwh;
    }

    public void setMeter_kwh(String meter_kwh) {
        this.meter_kwh = meter_kwh;
    }

    public String getFee_time() {
        return fee_time;
    }

    public void setFee_time(String fee_time) {
        this.fee_time = fee_time;
    }

    public int getFee_state() {
        return fee_state;
    }

    public void setFee_state(int fee_state) {
        this.fee_state = fee_state;
    }

    public String getFee_state_desc() {
        return fee_state_desc;
    }

    public void setFee_state_desc(String fee_state_desc) {
        this.fee_state_desc = fee_state_desc;
    }

    @Override
    public String toString() {
        // Quotes wrap fee_state even though it is an int, while user_id is printed bare.
        return "PublicMeterModler{" +
                "meter_sn='" + meter_sn + '\'' +
                ", fee_state='" + fee_state + '\'' +
                ", fee_time='" + fee_time + '\'' +
                ", meter_kwh='" + meter_kwh + '\'' +
                ", user_id=" + user_id +
                '}';
    }
}
