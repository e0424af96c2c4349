/*
 * Holds one listener slot, which each registerListener call replaces and release clears. Every
 * non-null link marks DeepLinkState as handled before it is routed, even when no listener or
 * operation service is there to take it, so GoogleDeeplinkWorker will not route the launch link
 * again.
 */
package com.dorvarex.hostclient.base.deeplink

import android.app.Activity
import android.net.Uri
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.operation.IOperationApi
import com.dorvarex.hostclient.home.UserHomeActivity
import tv.athena.core.axis.ServiceLocator

/**
 * Routes deep links: a link with an "action" goes to the registered [IFbDeepLinkListener], any
 * other to the operation link routing. Tab links reopen the home screen on the tab named by "tab".
 */
object DeepLinkRouter {

    private var listener: IFbDeepLinkListener? = null

    fun registerListener(listener: IFbDeepLinkListener) {
        this.listener = listener
    }

    fun release() {
        listener = null
    }

    /**
     * Only the presence of the action parameter counts: an empty value still matches, but a null
     * uri does not.
     */
    fun canHandle(uri: Uri?): Boolean = uri?.getQueryParameter("action") != null

    fun handleDeepLink(activity: Activity, uri: String?) {
        handleDeepLink(activity, uri?.let { Uri.parse(it) })
    }

    fun handleDeepLink(activity: Activity, uri: Uri?) {
        if (uri == null) {
            return
        }
        DeepLinkState.handled = true
        if (canHandle(uri)) {
            // The listener gets no extra parameters here. With no listener registered, the link
            // goes nowhere.
            listener?.handleFbDeepLink(uri, null)
        } else {
            ServiceLocator.getService(IOperationApi::class.java)?.route(uri.toString(), activity)
        }
    }

    fun handleMainTab(uri: Uri) {
        // Starts from the application context. A link without a tab parameter passes an empty tab
        // name.
        UserHomeActivity.startActivity(AppContext.instance.getContext(), null, uri.getQueryParameter("tab") ?: "")
    }

    /** The detail screens open from the anchor list, so the link opens that tab. */
    fun handlePersonalDetail(activity: Activity, uri: Uri, extendParam: java.util.HashMap<String, Any?>?) {
        UserHomeActivity.startActivity(activity, null, "goddess")
    }

    /** Chats open from the message list, so the link opens that tab. */
    fun handleImChat(activity: Activity, uri: Uri, extendParam: java.util.HashMap<String, Any?>?) {
        UserHomeActivity.startActivity(activity, null, "message")
    }
}
