/*
 * Carries a code and message with a list of reviews of type T.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiFeedback<T>(var code: Int,var message:String,var reviews: List<T>)
