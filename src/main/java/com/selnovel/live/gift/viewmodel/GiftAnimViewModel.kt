/*
 * Queues gift broadcasts on the main thread and paces them with one delayed step at a time, where
 * each played event schedules the next one after the show time.
 */
package com.selnovel.live.gift.viewmodel

import android.os.Handler
import android.os.Looper
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent

/**
 * Plays gift broadcasts one at a time on a gift animation component: [show] gets each event for
 * [SHOW_MILLIS], then null once the queue is empty. Events arriving meanwhile wait their turn.
 */
class GiftAnimViewModel(private val show: (GiftBroadcastInfoEvent?) -> Unit) {
    private val queue = ArrayDeque<GiftBroadcastInfoEvent>()
    private val handler = Handler(Looper.getMainLooper())

    var playing: GiftBroadcastInfoEvent? = null
        private set

    fun giftBroadcastInfo(event: GiftBroadcastInfoEvent) {
        // A non-null playing means a step is already pending, so the event waits: A at 0 s and B
        // at 1 s show A until 3 s, then B until 6 s, then null.
        if (playing == null) play(event) else queue.addLast(event)
    }

    private fun play(event: GiftBroadcastInfoEvent?) {
        playing = event
        show(event)
        if (event != null) {
            handler.postDelayed({ play(queue.removeFirstOrNull()) }, SHOW_MILLIS)
        }
    }

    companion object {
        const val SHOW_MILLIS = 3000L
    }
}
