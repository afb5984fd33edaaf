/*
 * Describes one bank account linked to an admin; every field is mutable.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

/**
 * Implements Serializable, so whole instances can go through Java serialization.
 */
data class BankAdmin(var id:Int,var admin_id:Int,var bank_name:String
                     ,var account_number:String,var name_on_account:String,
                     var branch:String): Serializable
