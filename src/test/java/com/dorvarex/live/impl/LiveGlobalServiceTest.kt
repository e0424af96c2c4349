/*
 * Robolectric tests for ILiveGlobalService, fetched once from ServiceLocator and driven by feeding
 * messages through LinkMicService, ChannelService, RxBus and AuthInfo. The effects are read back
 * from the application shadow (started activities and services, broadcasts), from the
 * "client_invite_info" entry in the "app_persist" preferences, from CallStateEvent posts and from
 * toasts. startedRoom pops the next started activity, checks that it is LiveActivity and returns
 * the InviteParams stored under LiveRoomLauncher.KEY_INVITE_PARAMS. Started intents queue on the
 * application shadow, so each test reads them in the order the service started them.
 */
package com.dorvarex.live.impl

import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.dorvarex.callme.framework.bean.CallStateEvent
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.pb.nano.Broadcast
import com.dorvarex.live.LiveActivity
import com.dorvarex.live.LiveRoomLauncher
import com.dorvarex.live.api.ILiveGlobalService
import com.dorvarex.live.api.InviteParams
import com.dorvarex.live.notify.KeepAliveService
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfChannel
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.channel.ChannelService
import tv.athena.live.api.channel.MediaChannelService
import tv.athena.live.api.link_mic.LinkMicService
import tv.athena.service.api.event.OnUnicast

@RunWith(RobolectricTestRunner::class)
class LiveGlobalServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = ServiceLocator.getService(ILiveGlobalService::class.java)!!

    /**
     * Every invite has id 9 and comes from uid 42 in channel sid 77; only the extend JSON and the
     * cancel flag vary.
     */
    private fun invite(extend: String = "", cancel: Boolean = false) = LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
        inviteId = 9
        isCancelInvite = cancel
        this.extend = extend
        inviteUserInfo = LpfLiveinterconnect.InviteUserInfo().apply { sid = 77; user = LpfUser.UserInfo().apply { uid = 42 } }
    }

    private fun startedRoom(): InviteParams {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra(LiveRoomLauncher.KEY_INVITE_PARAMS) as InviteParams
    }

    /**
     * Returns null when no invite is persisted, which the cancel test relies on.
     */
    private fun persistedInvite() = app.getSharedPreferences("app_persist", 0).getString("client_invite_info", null)

    /**
     * Subscribes before the test acts, so the list records every CallStateEvent the service posts,
     * in order.
     */
    private fun callStates() = mutableListOf<CallStateEvent>().also { list ->
        RxBus.getDefault().toObservable(CallStateEvent::class.java).subscribe { list.add(it) }
    }

    @Test
    fun resumedActivityIsTopActivity() {
        val room = Robolectric.buildActivity(LiveActivity::class.java, Intent(app, LiveActivity::class.java)).setup()
        // A resumed LiveActivity must be what getTopActivity(true) returns; destroying it
        // afterwards keeps it from lingering into later tests.
        assertSame(room.get(), service.getTopActivity(true))
        room.destroy()
    }

    @Test
    fun castToastShowsItsMsgAndNoneWithoutMsg() {
        // Wraps the JSON in a Broadcast.Message, sends it as a unicast on svc_callme_cast/toast,
        // and idles the main looper so any toast posted by the handler is shown.
        fun cast(content: String) {
            val data = MessageNano.toByteArray(Broadcast.Message().apply { this.content = content })
            RxBus.getDefault().send(OnUnicast(1, "svc_callme_cast", "toast", data))
            shadowOf(Looper.getMainLooper()).idle()
        }
        cast("{\"msg\":\"hello\"}")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        val shown = ShadowToast.shownToastCount()
        // A payload without msg must show no toast, so the count stays the same.
        cast("{}")
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun signInJoinsMediaChannelOnceAndSignOutLeaves() {
        // Signing out first clears any join left by an earlier test; a second sign-in while
        // already joined must keep uid 5 rather than rejoin as 6.
        AuthInfo.signOut()
        AuthInfo.signIn(5)
        AuthInfo.signIn(6)
        assertEquals(5L, MediaChannelService.joinedUid)
        AuthInfo.signOut()
        assertFalse(MediaChannelService.hasJoinMediaChannel())
    }

    @Test
    fun inviteOutsideRoomOpensRoomPersistsItAndKeepsAlive() {
        val msg = invite()
        LinkMicService.deliverInvite(msg)
        val params = startedRoom()
        assertEquals(42L, params.uid)
        assertEquals(InviteParams.TYPE_INVITE, params.type)
        // The room receives the exact serialized unicast, and the persisted value is the Base64
        // NO_WRAP form of those same bytes.
        assertArrayEquals(MessageNano.toByteArray(msg), params.inviteInfo)
        assertEquals(Base64.encodeToString(params.inviteInfo, Base64.NO_WRAP), persistedInvite())
        // The keep-alive service is started after the room.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun inviteAcceptsTheCallAndItsCancelClearsItWithCallStates() {
        val states = callStates()
        LinkMicService.deliverInvite(invite())
        LinkMicService.deliverInvite(invite(cancel = true))
        // Accepting posts CallStateEvent(true, 0); the matching cancel posts (false, -1), removes
        // the persisted invite and sends a STOP_PLAY_MEDIA broadcast.
        assertEquals(listOf(CallStateEvent(true, 0), CallStateEvent(false, -1)), states)
        assertNull(persistedInvite())
        assertEquals("STOP_PLAY_MEDIA", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun refusedResultPostsCallState() {
        val states = callStates()
        // An empty result message is expected to count as refused, posting code 4.
        LinkMicService.deliverInviteResult(LpfLiveinterconnect.InviteLiveInterconnectResultUnicast())
        assertEquals(listOf(CallStateEvent(false, 4)), states)
    }

    @Test
    fun channelNoticeOpensTheRoomWithItsInviter() {
        // The notice's sid becomes the room's channel, and its extend JSON supplies the inviter's
        // uid and nickname.
        ChannelService.deliverInviteNotice(LpfChannel.InviteUserToChannelNotice().apply { sid = 88; extend = "{\"uid\":43,\"nickName\":\"Ada\"}" })
        val params = startedRoom()
        assertEquals(listOf(88L, 43L), listOf(params.channelId, params.uid))
        // Decodes the bytes back into a unicast to check that the nickname from the notice was
        // copied into the inviter info.
        val invite = LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply { MessageNano.mergeFrom(this, params.inviteInfo!!) }
        assertEquals("Ada", invite.inviteUserInfo!!.user!!.nickName)
    }

    @Test
    fun matchInviteLaunchesRoomInMatchModeAndAnExtendWithoutItAsAnInvite() {
        // Match mode is recognised only when inviteMethod sits inside the bzClientExtend string,
        // which is JSON nested in JSON; at the top level it is ignored and the invite opens as
        // TYPE_INVITE.
        LinkMicService.deliverInvite(invite("{\"bzClientExtend\":\"{\\\"inviteMethod\\\":\\\"match\\\"}\"}"))
        assertEquals(InviteParams.TYPE_MATCH, startedRoom().type)
        LinkMicService.deliverInvite(invite("{\"inviteMethod\":\"match\"}"))
        assertEquals(InviteParams.TYPE_INVITE, startedRoom().type)
    }
}
