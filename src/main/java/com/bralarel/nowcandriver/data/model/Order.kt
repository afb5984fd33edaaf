/*
 * Holds one order as a mutable record: pickup and destination coordinates with their addresses,
 * price, extra cost and fees, status, and the names, phone numbers and pictures of user and
 * driver. Implementing Serializable lets instances be written with Java object serialization.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

/**
 * Equality and hashCode come from all these constructor properties, and each is a var, so changing
 * one alters the hash of an Order already stored in a hash-based collection.
 */
data class Order(
    var id: Int,
    var user_id: Int?,
    var driver_id: Int?,
    var order_time: String,
    var take_time: String?,
    var status: Int,
    var distance: String,
    var price: Double,
    var extraCost: Double?,
    var order_type: Int?,
    var note: String?,
    var driver_type_id: Int,
    var fee_admin: Double?,
    var fee_driver: Double?,
    var destination_loc_lat: Double,
    var destination_loc_lng: Double,
    var address: String?,
    var address_detail: String?,
    var pickup_loc_lat: Double,
    var pickup_loc_lng: Double,
    var pickup_address: String?,
    var driver_name: String?,
    var user_name: String?,
    var phone_number_user: String,
    var phone_number_driver: String,
    var profile_pic_user: String?,
    var profile_pic_driver: String?,
    var profile_pic: String?)
    : Serializable
