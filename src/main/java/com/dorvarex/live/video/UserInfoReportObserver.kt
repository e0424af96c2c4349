/*
 * Reports event 20009 with the user's uid under key1 when three conditions hold: non-null user
 * info arrives, the view model allows anchor reporting, and SwitchCenter does not suppress
 * reports.
 */
package com.dorvarex.live.video

import androidx.lifecycle.Observer
import com.dorvarex.callme.framework.util.SwitchCenter
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.live.LiveViewModel
import com.yy.liveplatform.proto.nano.LpfUser
import tv.athena.core.axis.ServiceLocator

class UserInfoReportObserver(private val model: LiveViewModel) : Observer<LpfUser.UserInfo> {
    override fun onChanged(t: LpfUser.UserInfo?) {
        reportUserInfo(t)
    }

    fun reportUserInfo(t: LpfUser.UserInfo?) {
        if (t != null && model.shouldReportAnchorInfo() && !SwitchCenter.isReportSuppressed()) {
            // Nothing is sent when no IEventReporter service can be found.
            ServiceLocator.getService(IEventReporter::class.java)?.reportEvent("20009", "0003", mapOf(Pair("key1", t.uid)))
        }
    }
}
