/*
 * Holds one invoice as a plain mutable bean: who it is for, its amount, dates, description, and
 * the chosen payment method's name, icon and description, plus a payment status given both as an
 * id and as text. Setters store values unchanged and getters return them, with no derived fields.
 */
package com.bralarel.nowcandriver.model;

public class InvoiceModel {
    /**
     * The ids and amount are ints that read 0 until set; amount has no sign or range check.
     */
    private int invoice_id,
            user_id,
            amount,
            payment_status_id;
    /**
     * date_created and due_date are kept as raw text and are never parsed or compared here, so no
     * due-date logic happens in this class.
     */
    private String fullname,
            date_created,
            due_date,
            description,
            payment_name,
            payment_icon,
            payment_description,
            payment_status;

    public void setInvoiceId(int invoiceId) {
        this.invoice_id = invoiceId;
    }

    public int getInvoiceId() {
        return invoice_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setDateCreated(String dateCreated) {
        this.date_created = dateCreated;
    }

    public String getDateCreated() {
        return date_created;
    }

    public void setDueDate(String dueDate) {
        this.due_date = dueDate;
    }

    public String getDueDate() {
        return due_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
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

    public void setPaymentDescription(String paymentDescription) {
        this.payment_description = paymentDescription;
    }

    public String getPaymentDescription() {
        return payment_description;
    }

    /**
     * The status text and payment_status_id are set separately and never checked against each
     * other; a caller that updates one must update the other to keep them consistent.
     */
    public void setPaymentStatus(String paymentStatus) {
        this.payment_status = paymentStatus;
    }

    public String getPaymentStatus() {
        return payment_status;
    }

    public void setPaymentStatusId(int paymentStatusId) {
        this.payment_status_id = paymentStatusId;
    }

    public int getPaymentStatusId() {
        return payment_status_id;
    }
}
