/*
 * Robolectric tests for placing a paid call from the home screen. open() taps the callee in the
 * goddess tab and builds the invite screen from the intent that tap started. Each test then drives
 * the answer through LinkMicService, the clock or the dialogs. The fake backend records who is
 * calling whom and each callee's price, and RevenueService holds the caller's balance. The screen
 * controller is destroyed after every test, so every test must call open().
 */
package com.dorvarex.guestclient.live

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.BackendServer
import com.dorvarex.guestclient.R
import com.dorvarex.guestclient.live.dialog.BeautyBusyTipDialog
import com.dorvarex.guestclient.live.dialog.CallAbortTipDialog
import com.dorvarex.hostclient.home.UserHomeActivity
import com.dorvarex.live.LiveActivity
import com.dorvarex.live.LiveRoomLauncher
import com.dorvarex.live.api.InviteParams
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import java.time.Duration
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tv.athena.auth.api.AuthInfo
import tv.athena.live.api.link_mic.LinkMicService
import tv.athena.revenue.api.RevenueService

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    /**
     * This is a getter, so each use shadows the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val app = RuntimeEnvironment.getApplication()
    private val caller = 7L
    private val callee = 1001L // Mia, an anchor live in channel 9001 in the backend's data
    private lateinit var home: UserHomeActivity
    private lateinit var call: Intent
    private lateinit var screen: ActivityController<LiveRoomInviteActivity>

    @Before
    fun setUp() {
        AuthInfo.signIn(caller)
        // A balance of 100 covers the callee's price of 60, and clearing calls leaves the callee
        // free.
        RevenueService.balance = 100
        BackendServer.callPrices[callee] = 60
        BackendServer.calls.clear()
    }

    @After
    fun tearDown() {
        // screen is lateinit, so this only works once open() has run.
        screen.destroy()
    }

    /** Taps Mia in the home screen's goddess tab and opens the call screen it starts: the activity, its parent fragment and the invite fragment. */
    private fun open(): Triple<LiveRoomInviteActivity, LiveRoomInviteHostFragment, LiveRoomInviteFragment> {
        home = Robolectric.buildActivity(UserHomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        home.tabHost()!!.setCurrentTabByTag("goddess")
        looper.idle()
        // The tab's view is a ScrollView over a LinearLayout of rows. The first child is skipped,
        // and exactly one row must show the callee's name.
        val rows = (home.supportFragmentManager.findFragmentByTag("goddess")!!.requireView() as ScrollView).getChildAt(0) as LinearLayout
        (1 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == "Mia" }.performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        // The result later comes back to the home screen under this request code.
        assertEquals(5821, started.requestCode)
        call = started.intent
        screen = Robolectric.buildActivity(LiveRoomInviteActivity::class.java, call).setup()
        looper.idle()
        // Each level holds exactly one fragment: the host fragment, and the invite fragment inside
        // it.
        val host = screen.get().supportFragmentManager.fragments.single() as LiveRoomInviteHostFragment
        return Triple(screen.get(), host, host.childFragmentManager.fragments.single() as LiveRoomInviteFragment)
    }

    /**
     * Reads the message of the latest dialog, which must be the busy tip dialog.
     */
    private fun tip() = (ShadowDialog.getLatestDialog() as BeautyBusyTipDialog).findViewById<TextView>(R.id.busy_tip_text).text.toString()

    private fun string(id: Int) = app.getString(id)

    @Test
    fun acceptedCallFinishesTheScreenAndOpensTheRoomWithTheCallee() {
        val (activity, host, invite) = open()
        assertEquals(9001L, host.liveSid)
        assertEquals("Mia", invite.requireView().findViewById<TextView>(R.id.invite_nickname).text.toString())
        // Opening the screen has already registered the call with the backend.
        assertEquals(caller, BackendServer.calls[callee])
        LinkMicService.accept(callee)
        looper.idle()
        assertTrue(activity.isFinishing)
        val room = shadowOf(app).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, room.component!!.className)
        val params = room.getSerializableExtra(LiveRoomLauncher.KEY_INVITE_PARAMS) as InviteParams
        // The room opens in the callee's channel, with the callee as the partner.
        assertEquals(listOf(9001L, callee), listOf(params.channelId, params.uid))
    }

    @Test
    fun leavingTheRoomEndsTheCallSoAnotherCallerGetsThrough() {
        open()
        LinkMicService.accept(callee)
        looper.idle()
        val room = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        looper.idle()
        // Exit asks for confirmation, and the positive button confirms leaving.
        room.get().findViewById<View>(com.dorvarex.live.R.id.exit).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        room.pause().stop().destroy()
        assertNull(BackendServer.calls[callee])
        // A second caller signs in. The first screen is destroyed by hand, because tearDown only
        // destroys the last one.
        AuthInfo.signIn(8)
        screen.destroy()
        open()
        assertEquals(8L, BackendServer.calls[callee])
    }

    @Test
    fun appliedCallTimesOutWithTheRejectTip() {
        open()
        // After 25 s without an answer, the applied call ends as a rejection.
        looper.idleFor(Duration.ofSeconds(25))
        assertEquals(string(R.string.busy_tip_reject), tip())
    }

    @Test
    fun calleeInAnotherCallShowsTheBusyTip() {
        // The callee is already in a call with another user.
        BackendServer.calls[callee] = 99L
        open()
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(string(R.string.busy_tip_busy), tip())
    }

    @Test
    fun unpaidCalleeOpensTheRechargeDialogWithTheCost() {
        RevenueService.balance = 0
        val (_, host, invite) = open()
        // Without enough balance, the host never gets a channel.
        assertEquals(0L, host.liveSid)
        looper.idleFor(Duration.ofSeconds(2))
        // The recharge dialog is a child of the invite fragment and shows up after 2 s.
        val dialog = invite.childFragmentManager.findFragmentByTag("RechargeCoinsDialog") as DialogFragment
        val coins = dialog.requireView().findViewById<TextView>(com.selnovel.live.gift.R.id.tv_coin)
        assertEquals(string(R.string.per_min_cost), coins.text.toString())
    }

    @Test
    fun refusalShowsTheRejectTip() {
        open()
        // An empty result unicast is treated as the callee's refusal.
        LinkMicService.deliverInviteResult(LpfLiveinterconnect.InviteLiveInterconnectResultUnicast())
        looper.idle()
        assertEquals(string(R.string.busy_tip_reject), tip())
    }

    @Test
    fun goAwayCancelsThroughTheParentAndTheRecommendResultReachesHome() {
        val (activity, host, _) = open()
        // Ten seconds into the call, the user backs out and chooses to go away in the abort
        // dialog.
        looper.idleFor(Duration.ofSeconds(10))
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as CallAbortTipDialog).findViewById<View>(R.id.call_abort_go_away).performClick()
        looper.idle()
        assertEquals(0L, host.liveSid)
        assertNull(BackendServer.invites[caller])
        assertNull(BackendServer.calls[callee])
        assertTrue(activity.isFinishing)
        assertEquals(5822, shadowOf(activity).resultCode)
        // The result is handed to the home screen by hand under the original request, and the home
        // screen then shows the recommend-anchor tip.
        shadowOf(home).receiveResult(call, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals(string(R.string.recommend_anchor_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString())
    }
}
