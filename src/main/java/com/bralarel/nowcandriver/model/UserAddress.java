/*
 * Holds one user address: its own id, the owner's user id, a street address, a district id, and
 * the district, city and province names as text plus a postal code. Each field has a plain setter
 * and getter.
 */
package com.bralarel.nowcandriver.model;

public class UserAddress {
    /**
     * The ids read 0 until set.
     */
    private int user_address_id,
            user_id,
            district_id;
    /**
     * The place names are stored as text next to district_id rather than looked up from it, so
     * they can disagree with the id if only one is changed.
     */
    private String address,
            district_name,
            city_name,
            province_name,
            zip_postal;

    public void setUserAddressId(int userAddressId) {
        this.user_address_id = userAddressId;
    }

    public int getUserAddressId() {
        return user_address_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Setting the district name does not change district_id, and setting the id does not change
     * the name; update both together.
     */
    public void setDistrictName(String districtName) {
        this.district_name = districtName;
    }

    public void setDistrictId(int districtId) {
        this.district_id = districtId;
    }

    public int getDistrictId() {
        return district_id;
    }

    public String getDistrictName() {
        return district_name;
    }

    public void setCityName(String cityName) {
        this.city_name = cityName;
    }

    public String getCityName() {
        return city_name;
    }

    public void setProvinceName(String provinceName) {
        this.province_name = provinceName;
    }

    public String getProvinceName() {
        return province_name;
    }

    /**
     * Keeping the postal code as a String preserves leading zeros, which an int would drop.
     */
    public void setZipPostal(String zipPostal) {
        this.zip_postal = zipPostal;
    }

    public String getZipPostal() {
        return zip_postal;
    }
}
