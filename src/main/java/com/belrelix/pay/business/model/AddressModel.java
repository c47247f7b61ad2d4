/*
 * Holds the address tree of provinces, their cities and each city's districts as nested lists of
 * names. Each level returns its list unchanged, so the caller walks province, then city, then
 * district by index. This matches the three linked lists that OptionsPickerView takes.
 */
package com.belrelix.pay.business.model;

import java.util.ArrayList;

/**
 * 省市区列表 (the "province_citys" object)
 */
public class AddressModel {
    private ArrayList<ProvinceModel> provinces;

    public ArrayList<ProvinceModel> getProvinces() {
        return provinces;
    }

    /**
     * One province: its name and its cities in order.
     */
    public static class ProvinceModel {
        private String provinceName;
        private ArrayList<CityModel> cities;

        public String getProvinceName() {
            return provinceName;
        }

        public ArrayList<CityModel> getCities() {
            return cities;
        }
    }

    /**
     * One city: its name and its districts in order.
     */
    public static class CityModel {
        private String cityName;
        private ArrayList<DistrictModel> districts;

        public String getCityName() {
            return cityName;
        }

        public ArrayList<DistrictModel> getDistricts() {
            return districts;
        }
    }

    public static class DistrictModel {
        private String districtName;

        public String getDistrictName() {
            return districtName;
        }
    }
}
