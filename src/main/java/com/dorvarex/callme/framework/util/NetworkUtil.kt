/*
 * Answers the connectivity check using the application context, so callers need no context.
 */
package com.dorvarex.callme.framework.util

object NetworkUtil {
    fun isOnline() = NetworkHelper.isNetworkAvailable(AppContext.context)
}
