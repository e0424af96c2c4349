/*
 * The companion object is itself a FrameworkLogger, so calls like FrameworkLogger.i(tag, msg) need
 * no instance. The short names forward to the long ones; d, verbose and w go only to logcat, so
 * debug lines and warnings stay out of the uploaded files.
 */
package com.dorvarex.callme.framework.log

import android.util.Log

/**
 * The app's logger; info and error lines also go to the log files that feedback uploads.
 */
open class FrameworkLogger {
    fun verbose(tag: String, msg: String) { Log.v(tag, msg) }
    fun debug(tag: String, msg: String) { Log.d(tag, msg) }
    fun info(tag: String, msg: String) = tv.athena.klog.api.Logger.info(tag, msg)
    fun error(tag: String, msg: String) = tv.athena.klog.api.Logger.error(tag, msg)
    fun log(tag: String, msg: String) = info(tag, msg)
    fun d(tag: String, msg: String) = debug(tag, msg)
    fun i(tag: String, msg: String) = info(tag, msg)
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(tag: String, msg: String) = error(tag, msg)

    companion object : FrameworkLogger()
}
