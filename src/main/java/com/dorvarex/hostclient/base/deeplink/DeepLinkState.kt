package com.dorvarex.hostclient.base.deeplink

/** Whether a deep link was already routed, so a launch link is not routed twice. */
object DeepLinkState {
    internal var handled = false

    fun isHandled(): Boolean = handled
}
