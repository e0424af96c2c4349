/*
 * Routes two event types delivered through SlyBridge to AboveVideoButtonsFragment. messages()
 * declares which event classes this binder subscribes to, and handlerMessage() casts each incoming
 * message object and calls the matching fragment method.
 */
package com.dorvarex.live.video

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent
import tv.athena.service.api.event.UnicastRegisterEvent

class `AboveVideoButtonsFragment$$SlyBinder`(fragment: AboveVideoButtonsFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference<AboveVideoButtonsFragment>(fragment)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> = ArrayList<SlyBridge.MessageEntry>().apply {
        add(SlyBridge.MessageEntry(UnicastRegisterEvent::class.java, true, false, 0L))
        add(SlyBridge.MessageEntry(GiftBroadcastInfoEvent::class.java, true, false, 0L))
    }

    override fun handlerMessage(msg: Message) {
        // The fragment is held only weakly, so once it has been collected, incoming messages are
        // dropped instead of keeping it alive.
        val frag = target.get() ?: return

        (msg.obj as? UnicastRegisterEvent)?.let { frag.registerUnicast(it) }
        (msg.obj as? GiftBroadcastInfoEvent)?.let { frag.giftBroadcastInfo(it) }
    }

}
