/*
 * RxJava error handler that writes each Throwable's text to the debug log.
 */
package com.bralarel.nowcandriver.fitur.kurir

import android.util.Log

internal object PolylineErrorConsumer : io.reactivex.functions.Consumer<Throwable>{
    override fun accept(t: Throwable) {
        Log.d("directionsapi",t.toString())
    }
}
