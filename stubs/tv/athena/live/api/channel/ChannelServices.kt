// Stand-in for the athena live SDK's channel services: channel invite notices and the media (A/V) channel with real joined state.
package tv.athena.live.api.channel

import com.yy.liveplatform.proto.nano.LpfChannel
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.AxisProvider
import tv.athena.live.api.IDataCallback

interface IChannelService {
    interface EnterChannelListener {
        fun onEnterChannel(bean: LpfChannel.InviteUserToChannelNotice)
    }

    fun addEnterChannelListener(listener: EnterChannelListener)
}

interface IMediaChannelService {
    fun hasJoinMediaChannel(): Boolean
    fun joinMediaChannel(uid: Long, token: String?, extra: Map<String, String>?, type: Int, callback: IDataCallback<Int>)
    fun leaveMediaChannel()
}

object ChannelService : IChannelService {
    val listeners = CopyOnWriteArrayList<IChannelService.EnterChannelListener>()

    override fun addEnterChannelListener(listener: IChannelService.EnterChannelListener) {
        listeners.addIfAbsent(listener)
    }

    /** Delivers a channel invite notice, as the server pushes it. */
    fun deliverInviteNotice(notice: LpfChannel.InviteUserToChannelNotice) = listeners.forEach { it.onEnterChannel(notice) }
}

object MediaChannelService : IMediaChannelService {
    /** The uid in the media channel; 0 when out of it. */
    @Volatile var joinedUid = 0L

    override fun hasJoinMediaChannel() = joinedUid != 0L

    override fun joinMediaChannel(uid: Long, token: String?, extra: Map<String, String>?, type: Int, callback: IDataCallback<Int>) {
        joinedUid = uid
        callback.onDataLoaded(0)
    }

    override fun leaveMediaChannel() {
        joinedUid = 0L
    }
}

class `IChannelService$$AxisBinder` : AxisProvider<IChannelService> {
    override fun buildAxisPoint(clazz: Class<IChannelService>): IChannelService = ChannelService
}

class `IMediaChannelService$$AxisBinder` : AxisProvider<IMediaChannelService> {
    override fun buildAxisPoint(clazz: Class<IMediaChannelService>): IMediaChannelService = MediaChannelService
}
