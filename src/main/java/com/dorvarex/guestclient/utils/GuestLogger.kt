/*
 * Passes guest debug and info log lines unchanged to FrameworkLogger under the caller's tag.
 */
package com.dorvarex.guestclient.utils

import com.dorvarex.callme.framework.log.FrameworkLogger

object GuestLogger {

    fun debug(tag: String, msg: String) {
        FrameworkLogger.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        FrameworkLogger.info(tag, msg)
    }
}
