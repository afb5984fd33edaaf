/*
 * Carries a code, message and token with one driver value of type T.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiLoginModel<T>(var code:Int, var message : String, var token: String, var driver:T)
