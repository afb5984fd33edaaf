/*
 * Non-generic wrapper whose order is a nullable OrderActive, so callers must handle it being
 * absent.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiOrderActive(
    var code: Int,
    var message: String,
    var order: OrderActive?
)
