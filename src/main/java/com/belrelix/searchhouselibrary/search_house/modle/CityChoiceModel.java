/*
 * A read-only pair of city id and name, filled by Gson in JsonUtils.parseCityChoiceList from the
 * answer's cityList array.
 */
package com.belrelix.searchhouselibrary.search_house.modle;

/**
 * 可选城市: one city of the house search's city list.
 */
public class CityChoiceModel {

    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
