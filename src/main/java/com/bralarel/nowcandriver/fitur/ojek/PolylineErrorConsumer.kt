/*
 * Logs any error from an RxJava stream as a debug line tagged "directionsapi", then swallows it.
 */
package com.bralarel.nowcandriver.fitur.ojek

import android.util.Log

import io.reactivex.functions.Consumer

object PolylineErrorConsumer :Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d("directionsapi", t.toString())
    }
}
