package com.dorvarex.guestclient.live

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.dorvarex.callme.framework.bean.CallStateEvent
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.guestclient.R
import com.dorvarex.guestclient.live.dialog.BeautyBusyTipDialog
import com.dorvarex.guestclient.live.dialog.CallAbortTipDialog
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import tv.athena.auth.api.AuthInfo
import tv.athena.revenue.api.RevenueService

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val caller = 7L
    private val callee = 42L
    private lateinit var screen: ActivityController<LiveRoomInviteActivity>

    @Before
    fun setUp() {
        AuthInfo.signIn(caller)
        RevenueService.balance = 0
        BackendServer.users[callee] = JSONObject().put("uid", callee).put("nickname", "Mia")
        BackendServer.liveSids[callee] = 9001L
        BackendServer.callPrices.clear()
    }

    @After
    fun tearDown() {
        screen.destroy()
    }

    /** Opens the call screen as the app does, for [callee]: the activity, its parent fragment and the invite fragment. */
    private fun open(): Triple<LiveRoomInviteActivity, LiveRoomInviteHostFragment, LiveRoomInviteFragment> {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LiveRoomInviteActivity.start(home, callee)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(5821, started.requestCode)
        screen = Robolectric.buildActivity(LiveRoomInviteActivity::class.java, started.intent).setup()
        looper.idle()
        val host = screen.get().supportFragmentManager.fragments.single() as LiveRoomInviteHostFragment
        return Triple(screen.get(), host, host.childFragmentManager.fragments.single() as LiveRoomInviteFragment)
    }

    private fun tip() = (ShadowDialog.getLatestDialog() as BeautyBusyTipDialog).findViewById<TextView>(R.id.busy_tip_text).text.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun liveCalleeBindsTheParentAndArmsTheTimeout() {
        val (_, host, invite) = open()
        assertEquals(9001L, host.liveSid)
        assertEquals(callee, BackendServer.invites[caller])
        assertEquals("Mia", invite.requireView().findViewById<TextView>(R.id.invite_nickname).text.toString())
        looper.idleFor(Duration.ofSeconds(25))
        assertEquals(string(R.string.busy_tip_timeout_not_receive), tip())
    }

    @Test
    fun unpaidCalleeOpensTheRechargeDialogWithTheCost() {
        BackendServer.callPrices[callee] = 60
        val (_, host, invite) = open()
        assertEquals(0L, host.liveSid)
        looper.idleFor(Duration.ofSeconds(2))
        val dialog = invite.childFragmentManager.findFragmentByTag("RechargeCoinsDialog") as DialogFragment
        val coins = dialog.requireView().findViewById<TextView>(com.selnovel.live.gift.R.id.tv_coin)
        assertEquals(string(R.string.per_min_cost), coins.text.toString())
    }

    @Test
    fun applyErrorsShowTheirTips() {
        val (_, _, invite) = open()
        invite.onInviteOnMicFailCallback(101, "{\"code\":6}")
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(string(R.string.busy_tip_busy), tip())
        invite.onInviteOnMicFailCallback(1, "")
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(string(R.string.busy_tip_chatting), tip())
    }

    @Test
    fun refusalShowsTheRejectTipAndDropsTheTimeout() {
        open()
        RxBus.getDefault().send(CallStateEvent(false, 4))
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(string(R.string.busy_tip_reject), tip())
    }

    @Test
    fun goAwayCancelsThroughTheParentAndReturnsTheRecommendResult() {
        val (activity, host, _) = open()
        looper.idleFor(Duration.ofSeconds(10))
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as CallAbortTipDialog).findViewById<View>(R.id.call_abort_go_away).performClick()
        looper.idle()
        assertEquals(0L, host.liveSid)
        assertNull(BackendServer.invites[caller])
        assertTrue(activity.isFinishing)
        assertEquals(5822, shadowOf(activity).resultCode)
        assertEquals(callee, shadowOf(activity).resultIntent.getLongExtra("key_recommend_anchor_uid", 0))
    }
}
