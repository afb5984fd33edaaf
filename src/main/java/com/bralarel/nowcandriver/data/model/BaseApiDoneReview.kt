/*
 * Carries a code and message with one driver review of type T.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiDoneReview<T>(var code:Int,var message: String, var review_driver : T)
