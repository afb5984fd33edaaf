/*
 * Stores a province's id and name through plain accessors, with no checks; the id reads 0 until
 * set.
 */
package com.bralarel.nowcandriver.model;

public class Province {
    private int province_id;
    private String province_name;

    public void setProvinceId(int provinceId) {
        this.province_id = provinceId;
    }

    public int getProvinceId() {
        return province_id;
    }

    public void setProvinceName(String provinceName) {
        this.province_name = provinceName;
    }

    public String getProvinceName() {
        return province_name;
    }
}
