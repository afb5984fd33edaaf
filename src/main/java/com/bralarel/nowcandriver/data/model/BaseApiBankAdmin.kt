/*
 * Carries a code and message with a list of bank admin entries.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiBankAdmin<T>(var code:Int,var message:String,var bank_admin:List<T>)
