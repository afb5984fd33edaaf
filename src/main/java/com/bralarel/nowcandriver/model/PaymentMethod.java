/*
 * Holds one payment method's id, name, icon and description, each stored and returned unchanged
 * through its own setter and getter.
 */
package com.bralarel.nowcandriver.model;

public class PaymentMethod {
    private int payment_method_id;
    /**
     * payment_icon is plain text, and like the other Strings it stays null until set; the id reads
     * 0 until set.
     */
    private String payment_name,
            payment_icon,
            description;

    public void setPaymentMethodId(int paymentMethodId) {
        this.payment_method_id = paymentMethodId;
    }

    public int getPaymentMethodId() {
        return payment_method_id;
    }

    public void setPaymentName(String paymentName) {
        this.payment_name = paymentName;
    }

    public String getPaymentName() {
        return payment_name;
    }

    public void setPaymentIcon(String paymentIcon) {
        this.payment_icon = paymentIcon;
    }

    public String getPaymentIcon() {
        return payment_icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
