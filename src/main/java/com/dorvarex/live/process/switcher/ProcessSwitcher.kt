/*
 * Holds one eagerly created instance that starts the app's launcher activity; when the package has
 * no launch intent, switchProcess does nothing.
 */
package com.dorvarex.live.process.switcher

import android.content.Intent
import com.dorvarex.callme.framework.util.AppContext

/** Brings the main (UI) process forward from a background process by opening the launcher activity. */
class ProcessSwitcher private constructor() {
    companion object {
        private val instance = ProcessSwitcher()

        @JvmStatic
        fun getInstance() = instance
    }

    fun switchProcess() {
        val context = AppContext.instance.getContext()
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // NEW_TASK is needed to start an activity from a context that is not an activity.
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
