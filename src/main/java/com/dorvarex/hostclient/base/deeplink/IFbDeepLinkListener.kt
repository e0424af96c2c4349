/*
 * DeepLinkRouter passes links that carry an action here, with null extra parameters.
 */
package com.dorvarex.hostclient.base.deeplink

import android.net.Uri

/** Routes an app link by its "action" query parameter. */
interface IFbDeepLinkListener {
    fun handleFbDeepLink(uri: Uri, extendParam: java.util.HashMap<String, Any?>?)
}
