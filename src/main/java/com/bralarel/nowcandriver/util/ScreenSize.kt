/*
 * The size of the activity's display in pixels, read once when built.
 */
package com.bralarel.nowcandriver.util

import android.app.Activity
import android.util.DisplayMetrics

class ScreenSize(activity: Activity) {
    private val metrics = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }

    fun getWidth(): Int = metrics.widthPixels

    fun getHeight(): Int = metrics.heightPixels
}
