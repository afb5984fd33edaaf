/*
 * Builds no layout of its own. The picker is started from onCreate, and the copy is made in
 * onActivityResult, which always finishes the activity. A result is set only after the whole
 * stream has been copied, so a cancelled pick, empty data or a read failure leave the caller with
 * RESULT_CANCELED.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image with the system picker, copies it into the app's cache and returns
 * RESULT_OK with the copy's absolute path in the "picturePath" extra; cancelled otherwise.
 */
public class Gallery extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while the picker was open, so starting it
        // again would stack a second picker.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The timestamp gives each pick its own file name in the cache directory.
            File file = new File(getCacheDir(), "gallery" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies chunk by chunk until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                setResult(RESULT_OK, new Intent().putExtra("picturePath", file.getAbsolutePath()));
            } catch (IOException e) {
                Toast.makeText(this, "Gambar gagal dibaca", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
