/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served): the
 * value stored at one child, handed back as it was set.
 */
package com.google.firebase.database;

public final class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }
}
