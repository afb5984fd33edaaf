/*
 * Contract for screens that show and hide a loading indicator.
 */
package com.bralarel.nowcandriver.fitur.base

interface BaseView {
    fun showLoading()

    fun hideLoading()
}
