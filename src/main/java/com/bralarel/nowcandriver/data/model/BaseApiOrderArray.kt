/*
 * Wrapper whose order field is a mutable ArrayList of T rather than a single item.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiOrderArray<T>(
    var code: Int,
    var message: String,
    var order: ArrayList<T>
)
