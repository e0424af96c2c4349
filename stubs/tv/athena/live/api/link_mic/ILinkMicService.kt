// Stand-in for the athena live SDK's link-mic (call) service: listeners for the parsed link-mic unicasts.
package tv.athena.live.api.link_mic

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.AxisProvider

interface ILinkMicService {
    interface LinkMicUnicastListener {
        fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast)
        fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast)
        fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast)
        fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast)
    }

    fun addLinkMicUnicastListener(listener: LinkMicUnicastListener)
}

object LinkMicService : ILinkMicService {
    val listeners = CopyOnWriteArrayList<ILinkMicService.LinkMicUnicastListener>()

    override fun addLinkMicUnicastListener(listener: ILinkMicService.LinkMicUnicastListener) {
        listeners.addIfAbsent(listener)
    }

    /** Deliver a link-mic invite / its result, as the server pushes them. */
    fun deliverInvite(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) = listeners.forEach { it.onInviteLiveInterconnect(info) }
    fun deliverInviteResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) = listeners.forEach { it.onInviteLiveInterconnectResult(info) }
}

class `ILinkMicService$$AxisBinder` : AxisProvider<ILinkMicService> {
    override fun buildAxisPoint(clazz: Class<ILinkMicService>): ILinkMicService = LinkMicService
}
