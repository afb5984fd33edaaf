/*
 * Wrapper whose payload is a read-only List of T held in history_balance, alongside code and
 * message.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiMutasiSaldo<T>(
    var code: Int,
    var message: String,
    var history_balance: List<T>
)
