/*
 * Wraps the athena connectivity check and starts listening for connectivity broadcasts.
 */
package com.dorvarex.callme.framework.util

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.dorvarex.callme.framework.broadcast.NetWorkStateReceiver

object NetworkHelper {
    fun isNetworkAvailable(context: Context) = tv.athena.util.NetworkUtil.isNetworkAvailable(context)

    /** Connectivity changes from now on post NetWorkState on the bus. */
    fun startNetState(context: Context) {
        // Each call registers a separate receiver instance.
        context.registerReceiver(NetWorkStateReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
