/*
 * Holds one process-wide boolean that starts false and is read through isReportSuppressed.
 */
package com.dorvarex.callme.framework.util

object SwitchCenter {
    /** Set to stop statistics reports. */
    var reportSuppressed = false

    fun isReportSuppressed() = reportSuppressed
}
