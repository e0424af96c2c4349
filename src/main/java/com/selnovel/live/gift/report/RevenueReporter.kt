/*
 * Sends a revenue event and its data under the charge category to the event reporter, and does
 * nothing when no reporter is registered.
 */
package com.selnovel.live.gift.report

import com.dorvarex.callme.statistic.IEventReporter
import tv.athena.core.axis.ServiceLocator

object RevenueReporter {
    fun report(eventId: String, data: Map<String, Any?>) {
        ServiceLocator.getService(IEventReporter::class.java)?.reportEvent(eventId, "charge", data)
    }
}
