/*
 * Handles LiveDestroyEvent for the home screen by logging it, dismissing the current WheelDialog,
 * and adding the shared TopActivityIdleHandler to the calling thread's message queue. Because of
 * that queue call, accept must run on a thread that has a Looper.
 */
package com.dorvarex.hostclient.home

import android.os.Looper
import com.dorvarex.callme.commonresource.event.LiveDestroyEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.hostclient.wheel.WheelDialog
import io.reactivex.functions.Consumer

internal class LiveDestroyConsumer : Consumer<LiveDestroyEvent> {

    companion object {
        val instance = LiveDestroyConsumer()
    }

    override fun accept(t: LiveDestroyEvent) {
        handleLiveDestroy(t)
    }

    /**
     * 处理LiveDestroyEvent
     * @param t LiveDestroyEvent
     */
    fun handleLiveDestroy(t: LiveDestroyEvent) {
        FrameworkLogger.info("UserHomeActivity", "LiveDestroyEvent")
        WheelDialog.dismissCurrent()
        Looper.myQueue().addIdleHandler(TopActivityIdleHandler.instance)
       }
}
