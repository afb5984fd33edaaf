/*
 * Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a path in
 * the on-device bucket of the stand-in FirebaseStorage. putFile copies the file's bytes there,
 * on the main thread once the caller has added its listeners, and gives a file:// URL to the
 * copy as the download URL.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final Context context;
    private final String url;

    StorageReference(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public StorageReference child(String path) {
        return new StorageReference(context,
                url + "/" + path.replaceAll("^/+|/+$", "").replaceAll("/+", "/"));
    }

    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = FirebaseStorage.getInstance().fileFor(url);
                try {
                    task.succeed(file, copy(uri, file));
                } catch (IOException e) {
                    task.fail(e);
                }
            }
        });
        return task;
    }

    private long copy(Uri uri, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        long total = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }
}
