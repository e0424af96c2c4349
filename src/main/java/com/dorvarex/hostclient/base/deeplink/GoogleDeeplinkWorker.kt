/*
 * check stores the activity, held weakly, together with its link. handle later routes that pending
 * link through DeepLinkRouter and then clears it, so a second handle does nothing. handle relies
 * on check having run first.
 */
package com.dorvarex.hostclient.base.deeplink

import android.app.Activity
import android.net.Uri
import java.lang.ref.WeakReference

/**
 * The link an activity was opened with (an app link followed from search or the store): checked
 * into a pending link, then routed once.
 */
object GoogleDeeplinkWorker {

    interface GoogleDeepLinkListener {
        fun performGoogleDeepLink()
    }

    private var pending: Uri? = null
    private var host: WeakReference<Activity>? = null

    /** Calls [listener] when [activity] holds a link and no link was routed yet. */
    fun register(activity: Activity, listener: GoogleDeepLinkListener) {
        if (activity.intent?.data != null && !DeepLinkState.isHandled()) {
            listener.performGoogleDeepLink()
        }
    }

    /** Takes [activity]'s link as pending; true when there is one to route. */
    fun check(activity: Activity): Boolean {
        host = WeakReference(activity)
        // Once a link has been routed, nothing is left pending, even if the intent still carries
        // it.
        pending = activity.intent?.data?.takeUnless { DeepLinkState.isHandled() }
        return pending != null
    }

    fun handle() {
        // If the activity was collected, this returns early and keeps the pending link.
        val activity = host?.get() ?: return
        pending?.let { DeepLinkRouter.handleDeepLink(activity, it) }
        pending = null
    }
}
