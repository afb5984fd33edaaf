/*
 * Holds one driver's profile, vehicle details and current position as a Room row in the "driver"
 * table, keyed by id. Every property is nullable and defaults to null, so a Driver can be built
 * empty and filled in field by field. Because it implements Serializable, a whole instance can be
 * written to a byte stream, such as an Intent extra.
 */
package com.bralarel.nowcandriver.data.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.io.Serializable

/**
 * SQL against this table must use the column names: the property bithday maps to column birthday,
 * and the coordinates are stored as text in latitude_now and longitude_now. As a data class,
 * equals and hashCode compare all nineteen properties, not only id.
 */
@Entity(tableName = "driver")
data class Driver(
        @PrimaryKey
        @ColumnInfo(name = "id")
        var id:Int? = null,

        @ColumnInfo(name = "id_register_status")
        var id_register_status:Int? = null,

        @ColumnInfo(name = "name")
        var name:String? = null,

        @ColumnInfo(name = "email")
        var email:String? = null,

        @ColumnInfo(name = "address")
        var address:String? = null,

        @ColumnInfo(name = "gender")
        var gender:String? = null,

        @ColumnInfo(name = "phone_number")
        var phone_number:String? = null,

        @ColumnInfo(name = "identity_photo")
        var identity_photo:String? = null,

        @ColumnInfo(name = "token_firebase")
        var token_firebase:String? = null,

        @ColumnInfo(name = "birthday")
        var bithday:String? = null,

        @ColumnInfo(name = "latitude_now")
        var latitude_now:String? = null,

        @ColumnInfo(name = "longitude_now")
        var longitude_now:String? = null,

        @ColumnInfo(name = "profile_pic")
        var profile_pic: String? = null,

        @ColumnInfo(name = "driver_type_id")
        var driver_type_id: String? = null,

        @ColumnInfo(name = "license_plat")
        var license_plat: String? = null,

        @ColumnInfo(name = "vehicle_brand")
        var vehicle_brand: String? = null,

        @ColumnInfo(name = "vehicle_type")
        var vehicle_type: String? = null,

        @ColumnInfo(name = "vehicle_color")
        var vehicle_color: String? = null,

        @ColumnInfo(name = "status")
        var status: Int? = null
): Serializable
