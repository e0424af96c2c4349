/*
 * Converts dp to pixels with the system display density and rounds to the nearest pixel. For
 * example, 16 at density 2.0 gives 32.
 */
package com.dorvarex.guestclient.utils

import android.content.res.Resources

object DensityUtils {

    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
