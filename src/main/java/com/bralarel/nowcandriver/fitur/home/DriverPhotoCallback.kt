/*
 * Picasso callback that only writes a debug log under the profilpic tag, on success or failure.
 */
package com.bralarel.nowcandriver.fitur.home

import android.util.Log

import com.squareup.picasso.Callback

class DriverPhotoCallback internal constructor() : Callback {
    override fun onSuccess() {
        Log.d("profilpic", "success")
    }

    override fun onError(e: Exception?) {
        Log.d("profilpic", e.toString())
    }

}
