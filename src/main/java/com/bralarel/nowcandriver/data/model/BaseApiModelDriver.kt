/*
 * Same code-and-message wrapper as BaseApiModel, except the payload of type T sits under the field
 * driver.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiModelDriver<T>(
    var code: Int,
    var message: String,
    var driver: T
)
