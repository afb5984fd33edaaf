/*
 * Code-and-message wrapper carrying one payload of type T under the field review.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiReview<T>(
    var code: Int,
    var message: String,
    var review: T
)
