/*
 * Holds the Application set by init in a companion lateinit field; every member that reads app
 * throws before init, except isReady, which reports whether init ran. Nested objects carry the
 * switchable settings, the signed-in uid and the pay channel, and the companion derives the
 * official-app checks from that channel.
 */
package com.dorvarex.callme.framework.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import tv.athena.auth.api.AuthInfo

/**
 * The application and the app's settings. The Application calls [init] first thing at start.
 */
class AppContext private constructor() {
    fun getContext(): Context = app

    fun isReady(): Boolean = started()

    /** True when the user has restricted the app's background work. */
    fun isRestricted(): Boolean =
        (app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted

    /**
     * Only the process named after the package counts as main, so a process like pkg:push does
     * not; Application.getProcessName needs API 28.
     */
    fun isMainProcess(): Boolean = Application.getProcessName() == app.packageName

    /** Paid-call handling (code-100 retries, the recommend-anchor result); on unless switched off. */
    fun isEnabled(): Boolean = enabled

    /** The app's settings, switchable at run time. */
    object AppConfig {
        var goddessEnabled = false

        fun isGoddessEnabled() = goddessEnabled

        /** A user who has not signed in is a visitor. */
        fun isVisitor() = !AuthInfo.isLoggedIn()
    }

    object AppInfo {
        fun uid(): Long = AuthInfo.getUid()
    }

    /** The pay channel of this build: "google" (official app), "all" (official web app) or "paytm". */
    object Env {
        var payChannel = "google"

        fun isPaytmChannel() = payChannel == "paytm"

        fun isAllPayChannels() = payChannel == "all"
    }

    companion object {
        private lateinit var app: Application

        var enabled = true

        val instance = AppContext()

        val context: Context get() = app

        val appConfig = AppConfig

        /**
         * Kotlin's infix and binds tighter than !=, so this reads (flags and FLAG_DEBUGGABLE) !=
         * 0.
         */
        val isDebugBuild: Boolean get() = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        fun init(application: Application) {
            app = application
        }

        private fun started() = ::app.isInitialized

        fun getApplication(): Application = app

        /** The scheme of the app's own share and push links. */
        fun scheme(): String? = app.packageName.substringAfterLast('.')

        fun getOfficialPkg(): String? = app.packageName

        /**
         * True for the default channel "google"; any other channel comes from setting
         * Env.payChannel.
         */
        fun isOfficialApp() = Env.payChannel == "google"

        fun isOfficialWebApp() = Env.isAllPayChannels()
    }
}
