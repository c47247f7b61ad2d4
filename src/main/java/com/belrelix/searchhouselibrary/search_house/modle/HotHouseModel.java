/*
 * A read-only apartment record of name, type and picture, filled by Gson in
 * JsonUtils.parseHotHouseModelList from the answer's apartmentList array. Fields missing from the
 * JSON stay null.
 */
package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * 热门公寓: one apartment of the "everyone searches" grid.
 */
public class HotHouseModel {

    private String apartmentName;
    private String apartmentType;
    private String apartmentPic;

    public String getApartmentName() {
        return apartmentName;
    }

    public String getApartmentType() {
        return apartmentType;
    }

    public String getApartmentPic() {
        return apartmentPic;
    }
}
