/*
 * The two answers CallAbortTipDialog reports, one for each button.
 */
package com.dorvarex.guestclient.live.dialog

interface ICallAbortListener {
    /** Ends the call. */
    fun goAway()

    /** Keeps calling. */
    fun cancel()
}
