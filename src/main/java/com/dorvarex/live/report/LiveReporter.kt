/*
 * Sends live events through IEventReporter when the locator has one and silently drops them
 * otherwise. Both invite events share one event id and differ only by label, and each carries the
 * invite id as key1 and network availability as key2.
 */
package com.dorvarex.live.report

import com.dorvarex.callme.statistic.IEventReporter
import tv.athena.core.axis.ServiceLocator

/** Live-room statistics: invite funnel and match steps. Event ids are this module's own. */
object LiveReporter {
    private const val EVENT_INVITE = "20011"
    private const val EVENT_MATCH_STEP = "20012"

    fun onInviteRecv(inviteId: Long, isNetworkAvailable: Boolean) = reportInvite("0001", inviteId, isNetworkAvailable)

    /** The invite was handed to the open live room instead of the invite screen. */
    fun notifyLiveRoom(inviteId: Long, isNetworkAvailable: Boolean) = reportInvite("0002", inviteId, isNetworkAvailable)

    /**
     * The step goes out as key1 under a fixed label, so reportStep(20) sends key1=20.
     */
    fun reportStep(step: Int) {
        ServiceLocator.getService(IEventReporter::class.java)?.reportEvent(EVENT_MATCH_STEP, "0001", mapOf("key1" to step))
    }

    private fun reportInvite(label: String, inviteId: Long, isNetworkAvailable: Boolean) {
        ServiceLocator.getService(IEventReporter::class.java)
            ?.reportEvent(EVENT_INVITE, label, mapOf("key1" to inviteId, "key2" to isNetworkAvailable))
    }
}
