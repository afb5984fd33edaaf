/*
 * Holds one menu line of a food order: which order and which restaurant menu item it refers to,
 * the prices, the quantity, a total, a free-text note and the menu name. Each field has one setter
 * and one getter that store and return values unchanged.
 */
package com.bralarel.nowcandriver.model;

public class FoodOrderMenu {
    /**
     * All prices and the quantity are whole ints. total_price is stored as given and is never
     * recomputed from quantity and either price here, so a caller that changes quantity must set
     * the total too if the two should agree.
     */
    private int food_order_menu_id,
            food_order_id,
            restaurant_menu_id,
            display_price,
            real_price,
            quantity,
            total_price;
    /**
     * note and menu_name stay null until set.
     */
    private String note, menu_name;

    public void setFoodOrderMenuId(int foodOrderMenuId) {
        this.food_order_menu_id = foodOrderMenuId;
    }

    public int getFoodOrderMenuId() {
        return food_order_menu_id;
    }

    public void setRestaurantMenuId(int restaurantMenuId) {
        this.restaurant_menu_id = restaurantMenuId;
    }

    public int getRestaurantMenuId() {
        return restaurant_menu_id;
    }

    public void setFoodOrderId(int foodOrderId) {
        this.food_order_id = foodOrderId;
    }

    public int getFoodOrderId() {
        return food_order_id;
    }

    public void setDisplayPrice(int displayPrice) {
        this.display_price = displayPrice;
    }

    public int getDisplayPrice() {
        return display_price;
    }

    public void setRealPrice(int realPrice) {
        this.real_price = realPrice;
    }

    public int getRealPrice() {
        return real_price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setTotalPrice(int totalPrice) {
        this.total_price = totalPrice;
    }

    public int getTotalPrice() {
        return total_price;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setMenuName(String menuName) {
        this.menu_name = menuName;
    }

    public String getMenuName() {
        return menu_name;
    }
}
