/*
 * Stand-in for Firebase Realtime Database's GenericTypeIndicator (firebase-database is not
 * served): names the generic type a DataSnapshot value is read as.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
