/*
 * Small helpers: shortcuts for View visibility, short toasts with fixed text asking the user to
 * check the connection, and a builder that packs the time zone, UTC offset, brand, SDK code name,
 * model and the app's version name into a Header.
 */
package com.bralarel.nowcandriver.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Toast

import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.data.model.Header

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

fun View.visible() {
  visibility = View.VISIBLE
}
fun View.invisible() {
  visibility = View.INVISIBLE
}
fun View.gone() {
  visibility = View.GONE
}
@JvmName("visibleView") fun visible(v: View) = v.visible()
@JvmName("invisibleView") fun invisible(v: View) = v.invisible()
@JvmName("goneView") fun gone(v: View) = v.gone()

fun showToastInternetError(context: Context){
    Toast.makeText(context,"Gagal, Cek Koneksi Internet Anda",Toast.LENGTH_SHORT).show()
}
fun showToastFirebaseTokenError(context: Context){
    Toast.makeText(context,"Cek koneksi internet anda dan update playstore anda",Toast.LENGTH_SHORT).show()
}

@SuppressLint("SimpleDateFormat")
fun getDeviceInfo() : Header {
    //create current offset
    val date = Date()
    // "Z" formats the offset without a colon, e.g. +0700.
    val finalDate = SimpleDateFormat("Z").format(date)
    val offset:String

    // Splitting after the sign and hour digits turns +0700 into +07:00.
    offset = StringBuilder().append(finalDate.substring(0,3))
        .append(":").append(finalDate.substring(3,finalDate.length)).toString()

    // take the last static VERSION_CODES field whose value is the current SDK level (LOLLIPOP, not its alias L)
    val field = Build.VERSION_CODES::class.java.fields.last { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.getInt(null) == android.os.Build.VERSION.SDK_INT }
    // the field name is the version code constant name
    val version = field.name

    // The id is the zone's name, such as Asia/Jakarta, not its offset.
    val timezone = TimeZone.getDefault()
    return Header(timezone.id,
        Build.BRAND,
        version,
        Build.MODEL,BuildConfig.VERSION_NAME, offset)
}
