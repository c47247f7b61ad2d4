/*
 * A read-only room record, filled by Gson in JsonUtils.parseRecommendHouseModelList from the
 * answer's houseList array, and inherited unchanged by SearchHouseModel. Strings missing from the
 * JSON stay null and price stays 0.
 */
package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * 推荐房源: one room of a listing; price in cents, houseTag the tag codes joined by ",".
 */
public class RecommendHouseModel {

    private String sellId;
    private String roomId;
    private String title;
    private String pic;
    /**
     * Held in cents, so a value of 250000 stands for 2500.00.
     */
    private int price;
    private String area;
    private String floor;
    private String subway;
    private String pubDesc;
    /**
     * Split on "," to get each tag code, e.g. "1,4" gives the codes 1 and 4.
     */
    private String houseTag;

    public String getSellId() {
        return sellId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getPrice() {
        return price;
    }

    public String getArea() {
        return area;
    }

    public String getFloor() {
        return floor;
    }

    public String getSubway() {
        return subway;
    }

    public String getPubDesc() {
        return pubDesc;
    }

    public String getHouseTag() {
        return houseTag;
    }
}
