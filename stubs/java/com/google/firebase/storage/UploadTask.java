/*
 * Stand-in for Firebase Storage's UploadTask (firebase-storage is not served): the outcome of a
 * StorageReference.putFile. Success and failure go through a real play-services-tasks Task (so
 * the listeners run on the main thread); progress listeners get the final byte count just before.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    public static final class TaskSnapshot {
        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask() {
    }

    /**
     * Listeners added after this has run never hear progress, and fail() skips them; Firebase's
     * UploadTask reports progress repeatedly while the bytes move.
     */
    void succeed(File file, long bytes) {
        TaskSnapshot snapshot = new TaskSnapshot(Uri.fromFile(file), bytes);
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
            listener.onProgress(snapshot);
        }
        source.setResult(snapshot);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
