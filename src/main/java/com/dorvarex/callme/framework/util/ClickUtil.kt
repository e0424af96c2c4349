/*
 * Detects double clicks by keeping one app-wide time of the last click.
 */
package com.dorvarex.callme.framework.util

import android.os.SystemClock

object ClickUtil {
    private var lastClick = 0L

    /** True when this click follows the previous one within 500 ms (a double click). */
    fun isReady(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Every call stores its time, so in a quick run of three clicks the second and third both
        // return true.
        val double = now - lastClick < 500
        lastClick = now
        return double
    }
}
