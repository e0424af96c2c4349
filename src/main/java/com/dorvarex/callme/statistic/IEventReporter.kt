/*
 * Contract for sending analytics events.
 */
package com.dorvarex.callme.statistic

/** Statistics events: an id, a label and optional extras. */
interface IEventReporter {
    fun reportEvent(eventId: String, label: String, params: Map<String, Any?>? = null)

    /**
     * Takes no extras, unlike reportEvent.
     */
    fun reportImmediateEvent(eventId: String, label: String)
}
