/*
 * Carries a code and message with a list of top-up entries of type T.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiActiveInvoice<T>(var code:Int,var message : String, var top_up:List<T>)
