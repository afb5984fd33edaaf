/*
 * Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served, and the real
 * one needs a Firebase project): a bucket kept on the device, under the app's files dir in
 * "firebase-storage/". Like the real one (whose init provider hands it the context), it works on
 * the application context, found here through ActivityThread.currentApplication().
 */
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public final class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application context for FirebaseStorage", e);
            }
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(context, url.replaceAll("/+$", ""));
    }

    File fileFor(String url) {
        return new File(context.getFilesDir(), "firebase-storage/" + url.replaceFirst("^gs://", ""));
    }
}
