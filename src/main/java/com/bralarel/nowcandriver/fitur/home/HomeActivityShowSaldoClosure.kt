/*
 * Runnable that puts a preformatted driver balance string into the given text view when run.
 */
package com.bralarel.nowcandriver.fitur.home

import android.widget.TextView

internal class HomeActivityShowSaldoClosure internal constructor(private val tvsaldo: TextView, private val driverBalance: String) :
    Runnable {
    override fun run() {
        tvsaldo.text = driverBalance
    }
}
