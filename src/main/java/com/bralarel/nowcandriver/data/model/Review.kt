/*
 * Serializable record of one rating and optional review text tied to a transport order.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

data class Review(
    var id: Int,
    var user_id:Int?,
    var driver_id:Int?,
    var order_transport_id:Int,
    var date_time:String?,
    var take_time:String?,
    var rating:Double,
    var review:String?,

    ) : Serializable
