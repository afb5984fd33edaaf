package com.bralarel.nowcandriver.model;

/**
 * One line of a shopping cart, as shown by CheckoutProductAdapter. product_image may be null or
 * the text "null" when the product has no picture.
 */
public class ShoppingCartDetail {
    private int price, sub_total, qty;
    private String product_name, product_image, note;

    public void setProductName(String productName) {
        this.product_name = productName;
    }

    public String getProductName() {
        return product_name;
    }

    public void setProductImage(String productImage) {
        this.product_image = productImage;
    }

    public String getProductImage() {
        return product_image;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setSubTotal(int subTotal) {
        this.sub_total = subTotal;
    }

    public int getSubTotal() {
        return sub_total;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Nothing sets the note yet, so it reads null and the row shows no note.
     */
    public String getNote() {
        return note;
    }
}
