package com.bralarel.nowcandriver.model;

/**
 * An item of a plain pick list: an id for the caller and a name to show.
 */
public class SimpleList {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
