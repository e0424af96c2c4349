package com.dorvarex.hostclient.base.deeplink

import android.net.Uri

/** The link last routed, so the same launch link is not routed again on each resume, while a new link is. */
object DeepLinkState {
    internal var handled: Uri? = null

    /** Whether [link] is the link last routed; without one, whether any link was routed. */
    fun isHandled(link: Uri? = handled): Boolean = link != null && link == handled
}
