/*
 * Keeps the last time passed to markStart and attaches it to every connect-cost event; before any
 * markStart the start is reported as 0.
 */
package com.dorvarex.live.report

import com.dorvarex.callme.statistic.IEventReporter
import tv.athena.core.axis.ServiceLocator

/**
 * Reports connect latencies, each with the time its screen was started.
 */
class MetricsLiveReporter {

    private var startMillis = 0L

    fun markStart(timeMillis: Long) {
        startMillis = timeMillis
    }

    /**
     * The code itself becomes the event id: code 3 is sent as event "3" with label connect_cost
     * and the cost and start times.
     */
    fun reportConnectCost(cost: Long, code: Int) {
        ServiceLocator.getService(IEventReporter::class.java)
            ?.reportEvent(code.toString(), "connect_cost", mapOf("cost" to cost, "start" to startMillis))
    }

    companion object {
        val instance = MetricsLiveReporter()
    }
}
