/*
 * Picasso load callback with the same behavior as DriverPhotoCallback: it logs success, or the
 * error message on failure.
 */
package com.bralarel.nowcandriver.fitur.kurir

import android.util.Log
import com.squareup.picasso.Callback

internal class UserPhotoCallback : Callback {
    override fun onSuccess() {
        Log.d("picasso", "sukses")
    }

    override fun onError(e: Exception?) {
        Log.d("picasso", e?.message.toString())
    }
}
