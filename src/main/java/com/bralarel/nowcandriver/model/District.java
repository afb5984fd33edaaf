/*
 * Stores a district record with its own id, a parent regency id and a name, using plain setters
 * and getters and no validation.
 */
package com.bralarel.nowcandriver.model;

public class District {
    /**
     * Ids default to 0 until set.
     */
    private int id, regency_id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setRegencyId(int regencyId) {
        this.regency_id = regencyId;
    }

    public int getRegencyId() {
        return regency_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
