// Stand-in for the athena service SDK's push events: unicasts (sent on the app's RxBus) and the unicast-register event (on SlyBridge).
package tv.athena.service.api.event

import tv.athena.core.sly.SlyMessage

/** A server push addressed to this user. */
class OnUnicast(private val uid: Long, private val service: String, private val function: String, private val payload: ByteArray) {
    fun uid(): Long = uid
    fun serviceName(): String = service
    fun func(): String = function
    fun data(): ByteArray = payload
}

class UnicastRegisterEvent : SlyMessage
