/*
 * A single process-wide flag that starts true, can be read anywhere and is written only through
 * setEnabled.
 */
package com.dorvarex.callme.framework.util

/** Global popups stay off while a full-screen dialog (the prize wheel) switches them off. */
object GlobalPopupSwitch {
    var popupsEnabled = true
        private set

    fun setEnabled(enabled: Boolean) {
        popupsEnabled = enabled
    }
}
