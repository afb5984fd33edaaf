/*
 * Holds one invoice record as a mutable data class, which can be sent through Java serialization.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

/**
 * Only id, driver_id and photo may be null; every other field must be given a value.
 */
data class Invoice (
    var id:Int?,
    var driver_id:Int?,
    var amount:Int,
    var bank_admin_id:String,
    var request_time:String,
    var due_to_time:String,
    var status:Int,
    var admin_id:Int,
    var bank_name:String,
    var account_number:String,
    var name_on_account:String,
    var photo:String?,
    var branch:String
):Serializable
{
}
