/*
 * Builds a StatisContent holding the label and every extra, then hands it to the Hiido SDK
 * singleton under the event id.
 */
package com.dorvarex.callme.statistic.impl

import com.dorvarex.callme.statistic.IEventReporter
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import tv.athena.annotation.ServiceRegister

/** Reports each event to the statistics SDK as content under the event id. */
@ServiceRegister(serviceInterface = IEventReporter::class)
class EventReporterImpl : IEventReporter {
    override fun reportEvent(eventId: String, label: String, params: Map<String, Any?>?) {
        val content = StatisContent()
        content.put("label", label)
        // Each value goes through toString, so a null value is sent as the text "null"; an extra
        // keyed "label" overwrites the label.
        params?.forEach { (key, value) -> content.put(key, value.toString()) }
        HiidoSDK.instance().reportStatisticContent(eventId, content)
    }

    /**
     * Takes the same path as reportEvent, with no extras.
     */
    override fun reportImmediateEvent(eventId: String, label: String) = reportEvent(eventId, label)
}
