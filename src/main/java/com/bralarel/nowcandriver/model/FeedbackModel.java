/*
 * Holds one feedback record as plain fields filled through setters. Only the star rating, title,
 * message and date can be read back, so the ids and the read flag are stored but never returned by
 * this class.
 */
package com.bralarel.nowcandriver.model;

/**
 * One customer feedback on the driver, as listed by FeedBack.
 */
public class FeedbackModel {
    /**
     * Unset int fields stay 0 and unset strings stay null, so a reader sees 0 or null for anything
     * the parser skipped.
     */
    private int feedback_id, star_rating, user_id, order_transport_id, is_read;
    private String title, message, date;

    public void setFeedbackId(int feedbackId) {
        this.feedback_id = feedbackId;
    }

    public void setStarRating(int starRating) {
        this.star_rating = starRating;
    }

    public int getStarRating() {
        return star_rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setOrderTransportId(int orderTransportId) {
        this.order_transport_id = orderTransportId;
    }

    public void setIsRead(int isRead) {
        this.is_read = isRead;
    }
}
