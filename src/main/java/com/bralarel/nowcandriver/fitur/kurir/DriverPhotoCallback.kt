/*
 * Picasso image-load callback that only writes a debug log line, on success or on failure.
 */
package com.bralarel.nowcandriver.fitur.kurir

import android.util.Log
import com.squareup.picasso.Callback

internal class DriverPhotoCallback : Callback {
    override fun onSuccess() {
        Log.d("picasso", "sukses")
    }

    override fun onError(e: Exception?) {
        Log.d("picasso", e?.message.toString())
    }
}
