/*
 * Holds one delivery order as a plain mutable record: the customer and driver, sender and receiver
 * contacts, pickup and destination coordinates with addresses, order and take times, a numeric
 * status with its text, and distance, price and fee amounts.
 */
package com.bralarel.nowcandriver.data.model

/**
 * Every property has a default, so an instance can be built with no arguments and filled in later.
 * Nullable fields still start as empty strings or zero rather than null. Equality and copy cover
 * every field.
 */
data class Kurir(
    var id : Int = 0,
    var user_id : Int = 0,
    var driver_id : Int? = 0,
    var order_time : String = "",
    var take_time : String? = "",
    var status : Int = 0,
    var status_text : String = "",
    var distance : Double = 0.0,
    var price : Double = 0.0,
    var extraCost : Double? = 0.0,
    var order_type : Int = 0,
    var note : String? = "",
    var driver_type_id : Int = 0,
    var fee_admin : Double? = 0.0,
    var fee_driver : Double? = 0.0,
    var destination_loc_lat : Double = 0.0,
    var destination_loc_lng : Double = 0.0,
    var address : String? = "",
    var address_detail : String? = "",
    var pickup_loc_lat : Double = 0.0,
    var pickup_loc_lng : Double = 0.0,
    var pickup_address : String? = "",
    var driver_name : String? = "",
    var user_name : String? = "",
    var phone_number_user : String = "",
    var phone_number_driver : String = "",
    var profile_pic_user : String? = "",
    var profile_pic_driver : String? = "",
    var license_plat : String = "",
    var sender_name : String = "",
    var receiver_name : String = "",
    var sender_phone_number : String = "",
    var receiver_phone_number : String = "",
    var profile_pic : String? = ""
)
