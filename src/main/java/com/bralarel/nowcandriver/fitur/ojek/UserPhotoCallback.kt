/*
 * Picasso callback for the user photo, with the same debug logging as the ojek
 * DriverPhotoCallback.
 */
package com.bralarel.nowcandriver.fitur.ojek

import android.util.Log
import com.squareup.picasso.Callback

class UserPhotoCallback internal constructor() : Callback {
    override fun onSuccess() {
        Log.d("picasso","sukses");
    }

    override fun onError(e: Exception?) {
        Log.d("picasso",e?.message.toString());
    }
}
