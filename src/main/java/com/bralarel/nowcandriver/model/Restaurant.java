/*
 * Holds one restaurant record as a plain mutable bean: identity and contact details, owner
 * details, a location, an active flag, a type given both as an id and as text, an image reference,
 * opening and closing times, and a distance. Setters store values unchanged and getters return
 * them; nothing is derived from the other fields.
 */
package com.bralarel.nowcandriver.model;

public class Restaurant {
    /**
     * is_active is an int, not a boolean, so callers compare it against whatever codes they use;
     * it reads 0 until set.
     */
    private int restaurant_id,
            is_active,
            restaurant_type_id;
    /**
     * The Strings, including join_date, stay null until set; restaurant_image holds text rather
     * than image data.
     */
    private String restaurant_name,
            phone,
            address,
            join_date,
            owner_name,
            owner_phone,
            restaurant_image,
            opening,
            closing,
            restaurant_type;
    /**
     * latitude and longitude read 0.0 until set, which is a real coordinate, so an unset location
     * cannot be told apart from that point.
     */
    private double latitude,
            longitude,
            distance;
    private boolean is_open;

    public void setRestaurantId(int restaurantId) {
        this.restaurant_id = restaurantId;
        }

    public int getRestaurantId() {
        return restaurant_id;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurant_name = restaurantName;
    }

    public String getRestaurantName() {
        return restaurant_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setIsActive(int isActive) {
        this.is_active = isActive;
    }

    public int getIsActive() {
        return is_active;
    }

    public void setJoinDate(String joinDate) {
        this.join_date = joinDate;
    }

    public String getJoinDate() {
        return join_date;
    }

    public void setOwnerName(String ownerName) {
        this.owner_name = ownerName;
    }

    public String getOwnerName() {
        return owner_name;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.owner_phone = ownerPhone;
    }

    public String getOwnerPhone() {
        return owner_phone;
    }

    public void setRestaurantTypeId(int restaurantTypeId) {
        this.restaurant_type_id = restaurantTypeId;
    }

    public int getRestaurantTypeId() {
        return restaurant_type_id;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurant_image = restaurantImage;
    }

    public String getRestaurantImage() {
        return restaurant_image;
    }

    /**
     * opening and closing are plain text and are never parsed or compared to a clock here, so
     * whether the restaurant is open is not worked out in this class.
     */
    public void setOpening(String opening) {
        this.opening = opening;
    }

    public String getOpening() {
        return opening;
    }

    public void setClosing(String closing) {
        this.closing = closing;
    }

    public String getClosing() {
        return closing;
    }

    /**
     * The type text is stored separately from restaurant_type_id and is not checked against it.
     */
    public void setRestaurantType(String restaurantType) {
        this.restaurant_type = restaurantType;
    }

    public String getRestaurantType() {
        return restaurant_type;
    }

    /**
     * distance is stored as supplied and is never computed from latitude and longitude, so it goes
     * stale if the position it was measured from changes.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }
}
