/*
 * Carries a code and message with one Kurir; this wrapper takes no type parameter.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiKurir (var code:Int,var message: String,var kurir:Kurir)
