/*
 * Stores a city record with its own id, the id of the province it belongs to, and its name,
 * through plain setters and getters with no checks.
 */
package com.bralarel.nowcandriver.model;

public class City {
    /**
     * Both ids default to 0 until set.
     */
    private int city_id, province_id;
    private String city_name;

    public void setCityId(int cityId) {
        this.city_id = cityId;
    }

    public int getCityId() {
        return city_id;
    }

    public void setProvinceId(int provinceId) {
        this.province_id = provinceId;
    }

    public int getProvinceId() {
        return province_id;
    }

    public void setCityName(String cityName) {
        this.city_name = cityName;
    }

    public String getCityName() {
        return city_name;
    }
}
