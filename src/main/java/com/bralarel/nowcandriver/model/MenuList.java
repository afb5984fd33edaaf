/*
 * Holds one menu entry: an int icon value, an id and a display text, set and read through plain
 * accessors.
 */
package com.bralarel.nowcandriver.model;

public class MenuList {
    /**
     * icon is stored as an int, not an image or a path.
     */
    private int icon, id;
    private String teks;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setTeks(String teks) {
        this.teks = teks;
    }

    public String getTeks() {
        return teks;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
