/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served, and
 * the real one needs a Firebase project): one in-process database tree for the app, kept in
 * memory; each URL names a node of it.
 */
package com.google.firebase.database;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(url.replaceAll("/+$", ""));
    }
}
