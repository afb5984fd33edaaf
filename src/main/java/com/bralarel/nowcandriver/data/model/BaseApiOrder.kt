/*
 * Code-and-message wrapper carrying a single payload of type T in the field order.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiOrder<T>(
    var code: Int,
    var message: String,
    var order: T
)
