/*
 * Holds one driver's id, type, username, email, full name and phone, each with a matching setter
 * and getter and no checks. Every value reads back exactly as last set, and reads 0 or null before
 * any set.
 */
package com.bralarel.nowcandriver.model;

/**
 * The logged-in driver of the legacy login, as klik_driver_data.php returns it and DBUser stores
 * it.
 */
public class User {
    /**
     * driver_type stays a raw int; nothing here maps its values to meanings.
     */
    private int user_id, driver_type;
    private String username, email, full_name, phone;

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setFullName(String fullName) {
        this.full_name = fullName;
    }

    public String getFullName() {
        return full_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setDriverType(int driverType) {
        this.driver_type = driverType;
    }

    public int getDriverType() {
        return driver_type;
    }
}
