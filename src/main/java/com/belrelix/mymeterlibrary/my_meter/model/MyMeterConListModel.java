/*
 * Holds one purchase order as plain read-only fields: order and product numbers, quantity, amount,
 * creation time and status. It has no setters, so the fields are only filled by deserialisation,
 * and each getter returns its field unchanged.
 */
package com.belrelix.mymeterlibrary.my_meter.model;

/**
 * One electricity purchase order of the "list" array of reqorderlist, filled by Gson by field name.
 * pay_amount is in cents; order_status_desc is the server's text for order_status.
 */
public class MyMeterConListModel {

    private String order_no;
    private String product_no;
    private String quantity;
    /**
     * A double in cents, so showing it as yuan means dividing by 100: 1250.0 is 12.50.
     */
    private double pay_amount;
    private String create_time;
    private int order_status;
    private String order_status_desc;

    public String getOrder_no() {
        return order_no;
    }

    public String getProduct_no() {
        return product_no;
    }

    /**
     * Returns the quantity text exactly as the server sent it, with no parsing.
     */
    public String getQuantityNew() {
        return quantity;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getOrder_status() {
        return order_status;
    }

    /**
     * Returns the server's own status text, not a text derived from order_status.
     */
    public String getOrderStatusStr() {
        return order_status_desc;
    }
}
