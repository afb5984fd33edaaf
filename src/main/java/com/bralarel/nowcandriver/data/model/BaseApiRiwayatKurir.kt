/*
 * Holds a response with a numeric code, a message and a list of Kurir records.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiRiwayatKurir(
    var code: Int,
    var message: String,
    var kurirs: List<Kurir>
)
