/*
 * A read-only record of a neighbouring room: title, area, pay type, monthly rent, toilet flag and
 * rent status. The class has no setters, and int fields that are never filled read 0.
 */
package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * 近邻房间: another room of the same listing; rentPriceMonth in cents, toilet 1 = own toilet,
 * status 5 = already rented.
 */
public class ReferHouseBean {

    private String roomId;
    private String title;
    private String area;
    private String payType;
    /**
     * Held in cents, e.g. 180000 is 1800.00 a month.
     */
    private int rentPriceMonth;
    private int toilet;
    private int status;

    public String getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public String getArea() {
        return area;
    }

    public String getPayType() {
        return payType;
    }

    public int getRentPriceMonth() {
        return rentPriceMonth;
    }

    public int getToilet() {
        return toilet;
    }

    public int getStatus() {
        return status;
    }
}
