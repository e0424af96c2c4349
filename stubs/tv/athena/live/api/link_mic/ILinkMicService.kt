// Stand-in for the athena live SDK's link-mic (call) service: applies and cancels against the backend replacement, and
// the listeners for the parsed link-mic unicasts.
package tv.athena.live.api.link_mic

import backend.BackendServer
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.AxisProvider
import tv.athena.live.api.IDataCallback

interface ILinkMicService {
    interface LinkMicUnicastListener {
        fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast)
        fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast)
        fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast)
        fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast)
    }

    fun addLinkMicUnicastListener(listener: LinkMicUnicastListener)

    /** Applies to connect to [uid] in its live channel [sid]. */
    fun applyConnect(sid: Long, uid: Long, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>)

    /** Withdraws the apply to [uid] in [sid]. */
    fun cancelConnect(sid: Long, uid: Long, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>)
}

object LinkMicService : ILinkMicService {
    val listeners = CopyOnWriteArrayList<ILinkMicService.LinkMicUnicastListener>()

    override fun addLinkMicUnicastListener(listener: ILinkMicService.LinkMicUnicastListener) {
        listeners.addIfAbsent(listener)
    }

    override fun applyConnect(sid: Long, uid: Long, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>) =
        answer(BackendServer.applyConnect(uid), callback)

    override fun cancelConnect(sid: Long, uid: Long, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>) =
        answer(BackendServer.cancelConnect(uid), callback)

    private fun answer(reply: BackendServer.Reply, callback: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>) =
        if (reply.code == 0) callback.onDataLoaded(LpfLiveinterconnect.InviteLiveInterconnectResp()) else callback.onDataNotAvailable(reply.code, reply.msg)

    /** Deliver a link-mic invite / its result, as the server pushes them. */
    fun deliverInvite(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) = listeners.forEach { it.onInviteLiveInterconnect(info) }
    fun deliverInviteResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) = listeners.forEach { it.onInviteLiveInterconnectResult(info) }

    /** The callee [uid] accepts the apply it took: its invite onto the mic in its live channel arrives, as the server pushes it. */
    fun accept(uid: Long) = BackendServer.calls[uid]?.let { deliverInvite(LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
        inviteId = System.currentTimeMillis()
        inviteUserInfo = LpfLiveinterconnect.InviteUserInfo().apply {
            sid = BackendServer.liveSids[uid] ?: 0L
            user = LpfUser.UserInfo().apply {
                this.uid = uid
                nickName = BackendServer.users[uid]?.optString("nickname") ?: ""
            }
        }
    }) }
}

class `ILinkMicService$$AxisBinder` : AxisProvider<ILinkMicService> {
    override fun buildAxisPoint(clazz: Class<ILinkMicService>): ILinkMicService = LinkMicService
}
