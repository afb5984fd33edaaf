/*
 * Mutable, serializable record of one order's id, type and status, with the names and pictures of
 * its driver and user.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

data class OrderActive(
    var id: Int,
    var order_type: Int,
    var driver_type_id: Int?,
    var status: Int,
    var driver_name: String?,
    var user_name: String?,
    var profile_pic_user: String?,
    var profile_pic_driver: String?
) : Serializable
