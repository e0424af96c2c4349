/*
 * Answers the current user id from the app info that AppContext holds.
 */
package com.dorvarex.callme.framework.util

object UserIdProvider {
    fun getUserId() = AppContext.AppInfo.uid()
}
