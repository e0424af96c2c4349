package com.dorvarex.callme.framework

/** Reached as FrameworkLogger.x(...) and FrameworkLogger.Logger.x(...); writes through the app's logger. */
class FrameworkLogger {
    companion object Logger : com.dorvarex.callme.framework.log.FrameworkLogger()
}
