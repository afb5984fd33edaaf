/*
 * Holds one balance-history record as a plain mutable bean: each private field has one setter that
 * stores the value as given and one getter that returns it, with no validation, conversion or
 * shared state between instances.
 */
package com.bralarel.nowcandriver.model;

public class BalanceHistory {
    /**
     * The int fields start at 0 until set, so a 0 cannot be told apart from a value that was never
     * assigned; amount carries no sign or range check.
     */
    private int user_balance_history_id,
            amount,
            balance_change_note_id,
            user_id;
    /**
     * change_time is kept as raw text and is never parsed here, so its format is whatever the
     * caller supplied; the String fields stay null until set.
     */
    private String balance_change_note,
            change_time,
            transaction_type;

    public void setUserBalanceHistoryId(int userBalanceHistoryId) {
        this.user_balance_history_id = userBalanceHistoryId;
    }

    public int getUserBalanceHistoryId() {
        return user_balance_history_id;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setBalanceChangeNoteId(int balanceChangeNoteId) {
        this.balance_change_note_id = balanceChangeNoteId;
    }

    public int getBalanceChangeNoteId() {
        return balance_change_note_id;
    }

    public void setBalanceChangeNote(String balanceChangeNote) {
        this.balance_change_note = balanceChangeNote;
    }

    public String getBalanceChangeNote() {
        return balance_change_note;
    }

    public void setChangeTime(String changeTime) {
        this.change_time = changeTime;
    }

    public String getChangeTime() {
        return change_time;
    }

    public void setTransactionType(String transactionType) {
        this.transaction_type = transactionType;
    }

    public String getTransactionType() {
        return transaction_type;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public int getUserId() {
        return user_id;
    }
}
