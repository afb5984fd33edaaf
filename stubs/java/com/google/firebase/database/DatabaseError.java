/*
 * Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served). The
 * in-memory stand-in database never cancels a listener, so none is ever made.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
