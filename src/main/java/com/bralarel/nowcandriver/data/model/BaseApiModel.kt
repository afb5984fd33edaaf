/*
 * Generic response wrapper pairing a numeric code and message with one payload of any type T in
 * data.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiModel<T>(
    var code: Int,
    var message: String,
    var data: T
)
