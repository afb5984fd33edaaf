/*
 * Serializable record of a driver top-up with amount, bank admin reference, request and due times,
 * and status.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

data class TopUpSuccess(
    var driver_id: Int?,
    var amount: Int,
    var bank_admin_id: String,
    var request_time: String,
    var due_to_time: String,
    var status: Int
) : Serializable
