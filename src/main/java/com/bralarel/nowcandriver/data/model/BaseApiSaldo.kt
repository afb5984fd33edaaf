/*
 * Holds a response with a code, a message and two integer amounts: saldo and today_earn.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiSaldo(
    var code: Int,
    var message: String,
    var saldo: Int,
    var today_earn: Int
)
