/*
 * One process-wide flag, which DeepLinkRouter sets and GoogleDeeplinkWorker reads.
 */
package com.dorvarex.hostclient.base.deeplink

/** Whether a link was routed, so the launch link is not routed again on each resume. */
object DeepLinkState {
    internal var handled = false

    fun isHandled(): Boolean = handled
}
