/*
 * Reads screen measures from the system Resources rather than an activity's, so values follow the
 * device display. dpToPx truncates: 3 dp at density 1.5 gives 4.5, so 4.
 */
package com.dorvarex.callme.commonresource.utils

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

object ScreenUtils {
    fun getDisplayMetrics(): DisplayMetrics = Resources.getSystem().displayMetrics

    fun dpToPx(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()).toInt()

    fun statusBarHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform has no such dimen.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
