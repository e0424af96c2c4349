/*
 * The live module's entry points for the rest of the app: initialization, live and match state,
 * the current activity, and the live room's exposed interface.
 */
package com.dorvarex.live.api

import android.app.Activity
import android.content.Context

interface ILiveGlobalService {
    /** Must be given the Application: it registers the activity lifecycle callbacks. */
    fun init(context: Context)

    fun isUserOnLive(): Boolean

    fun isMatchMode(): Boolean

    /** True: the last resumed activity; false: the last created one. */
    fun getTopActivity(isForContact: Boolean): Activity?

    fun getLiveActivityClass(): Class<out Activity>

    fun getLiveRoomExposedImpl(): ILiveRoomExposed?
}
