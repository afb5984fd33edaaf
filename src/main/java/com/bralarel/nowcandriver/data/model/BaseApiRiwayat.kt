/*
 * Wrapper whose orders field holds a read-only List of T next to code and message.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiRiwayat<T>(
    var code: Int,
    var message: String,
    var orders: List<T>
)
