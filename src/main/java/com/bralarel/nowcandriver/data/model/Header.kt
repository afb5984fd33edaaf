/*
 * Holds device and app details, all as strings, in one mutable data class.
 */
package com.bralarel.nowcandriver.data.model

data class Header(
    var mTimeZone: String,
    var mDeviceType: String,
    var mOSVersion: String,
    var mModel: String,
    var mAppVersion: String,
    var mUTCOffset: String
)
