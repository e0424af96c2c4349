/*
 * Runs once when the message queue next goes idle. It gets the top activity and the live activity
 * class from ILiveGlobalService, and reshows WheelDialog with from value 2 only if the top
 * activity is a FragmentActivity that is not the live one. If the service is missing, both values
 * are null and nothing is shown. Returning false removes the handler after this single run.
 */
package com.dorvarex.hostclient.home

import android.os.MessageQueue
import androidx.fragment.app.FragmentActivity
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.hostclient.wheel.WheelDialog
import com.dorvarex.live.api.ILiveGlobalService
import tv.athena.core.axis.ServiceLocator

internal class TopActivityIdleHandler: MessageQueue.IdleHandler {

    companion object {
        val instance = TopActivityIdleHandler()
    }

    override fun queueIdle(): Boolean {
        val topActivity = ServiceLocator.instance.getService(ILiveGlobalService::class.java)?.getTopActivity(true)
        val liveActivityClass = ServiceLocator.instance.getService(ILiveGlobalService::class.java)?.getLiveActivityClass()
        if(topActivity is FragmentActivity && topActivity::class.java != liveActivityClass) {
            WheelDialog.show(topActivity.supportFragmentManager, 2)
        }
        FrameworkLogger.info("UserHomeActivity", "topActivity:$topActivity")
        return false
    }
}
