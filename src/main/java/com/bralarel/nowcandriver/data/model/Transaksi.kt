/*
 * Serializable record of one entry for a driver, with amount, type, change time and note; only its
 * id may be null.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

data class Transaksi(
    var id: Int?,
    var driver_id: Int,
    var amount: Int,
    var balance_change_note_id: String,
    var change_time: String,
    var transaction_type: String,
    var note:String,
) : Serializable
