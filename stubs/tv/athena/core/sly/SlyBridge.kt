// Stand-in for the athena Sly message bus: handlers list the message classes they take; messages reach them as Message.obj.
package tv.athena.core.sly

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.CopyOnWriteArrayList

/** Marks a class as a message that can be sent on [SlyBridge]. */
interface SlyMessage

object SlyBridge {
    interface IMessageHandler {
        fun messages(): ArrayList<MessageEntry>
        fun handlerMessage(msg: Message)
    }

    class MessageEntry(val messageClass: Class<*>, val mainThread: Boolean, val sticky: Boolean, val delay: Long)

    private val handlers = CopyOnWriteArrayList<IMessageHandler>()
    private val main = Handler(Looper.getMainLooper())

    fun subscribe(handler: IMessageHandler) {
        handlers.addIfAbsent(handler)
    }

    fun unSubscribe(handler: IMessageHandler) {
        handlers.remove(handler)
    }

    /** Delivers [message] to every handler that lists its class, on the main thread when the entry asks for it. */
    fun sendMessage(message: Any) {
        for (h in handlers) {
            val entry = h.messages().firstOrNull { it.messageClass.isInstance(message) } ?: continue
            val deliver = Runnable { h.handlerMessage(Message.obtain().apply { obj = message }) }
            if (entry.mainThread) main.postDelayed(deliver, entry.delay) else deliver.run()
        }
    }
}
