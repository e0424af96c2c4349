/*
 * Robolectric tests for the prize wheel dialog that UserHomeActivity adds under the tag
 * "WheelDialog" for a signed-in user. openWheel signs in, launches home and runs due main-looper
 * tasks, and tapStart clicks start and then advances four seconds of looper time so each tap's
 * results are in place. BackendServer.reachable and BackendServer.random are process-wide, and
 * tearDown restores them and signs out, so every test starts with a reachable backend, a real
 * Random and no user. The tests cover a draw followed by a share, failing or empty draws,
 * replacing an open wheel, and the wheel shown after a live room ends.
 */
package com.dorvarex.hostclient.wheel

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.guestclient.ShowWheelDialogEvent
import com.dorvarex.hostclient.R
import com.dorvarex.hostclient.home.UserHomeActivity
import com.dorvarex.live.LiveActivity
import com.dorvarex.live.LiveRoomLauncher
import com.dorvarex.live.api.InviteParams
import java.time.Duration
import java.util.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthInfo
import tv.athena.share.api.ShareApi

@RunWith(RobolectricTestRunner::class)
class WheelTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Without this reset, the unreachable backend or the pinned Random set by one test would
        // carry into the next.
        BackendServer.reachable = true
        BackendServer.random = Random()
        AuthInfo.signOut()
    }

    /** Signs [uid] in (the backend keeps a wheel per user) and opens the home screen, which shows the wheel. */
    private fun openWheel(uid: Long): WheelDialog {
        AuthInfo.signIn(uid)
        val home = Robolectric.buildActivity(UserHomeActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Idling for zero time runs tasks that are already due, so the dialog transaction
        // committed during resume has finished before the lookup.
        idle(Duration.ZERO)
        return home.supportFragmentManager.findFragmentByTag("WheelDialog") as WheelDialog
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun text(wheel: WheelDialog, id: Int) = wheel.requireView().findViewById<TextView>(id).text.toString()

    private fun tapStart(wheel: WheelDialog) {
        wheel.requireView().findViewById<View>(R.id.startView).performClick()
        // The assertions after each tap rely on everything posted within these four seconds of
        // looper time having run.
        idle(Duration.ofSeconds(4))
    }

    @Test
    fun drawShowsThePrizeResultThenShareAddsADraw() {
        val shown = RxBus.getDefault().toObservable(ShowWheelDialogEvent::class.java).test()
        // With nextInt always returning 0 the draw is deterministic, and the test expects award id
        // 101 and the first slot's text.
        BackendServer.random = object : Random() {
            override fun nextInt(bound: Int) = 0
        }
        val wheel = openWheel(7001)
        // Subscribing before openWheel is what lets this observer catch the event posted when the
        // wheel is shown.
        shown.assertValue(ShowWheelDialogEvent(true))
        assertEquals("+20% coins", text(wheel, R.id.wheelText0))
        assertEquals("1", text(wheel, R.id.turntableCountView))
        val images = listOf(R.id.wheelImg0, R.id.wheelImg1, R.id.wheelImg2, R.id.wheelImg3, R.id.wheelImg4, R.id.wheelImg5)
            .map { wheel.requireView().findViewById<ImageView>(it) }
        // Slot images load asynchronously, so this polls up to 100 times, advancing the looper 20
        // ms and real time 10 ms per round (about 3 s at most), before requiring a drawable in
        // every slot.
        repeat(100) { if (images.any { it.drawable == null }) { idle(Duration.ofMillis(20)); Thread.sleep(10) } }
        images.forEach { assertNotNull(it.drawable) }

        tapStart(wheel)
        // single() fails on zero or several result dialogs, and the cast pins the concrete
        // charge-send variant.
        val result = wheel.childFragmentManager.fragments.filterIsInstance<WheelResultDialog>().single() as WheelChargeSendResultDialog
        assertEquals(101L, (result.requireArguments().getSerializable("KEY_PRIZE") as WheelPrizesBean).awardId)
        // The serial id must be "wheel-", the uid, "-" and then digits; for example,
        // "wheel-7001-1234" loses its trailing 1234 and becomes "wheel-7001-".
        assertEquals("wheel-7001-", result.requireArguments().getString("KEY_SERIAL_ID")!!.dropLastWhile { it.isDigit() })

        // After a draw, the start button turns into the share action and the share description
        // becomes fully opaque.
        assertEquals(app.getString(R.string.wheel_share), text(wheel, R.id.startView))
        assertEquals(1f, wheel.requireView().findViewById<View>(R.id.shareDescView).alpha)
        // The second tap shares instead of drawing: the count stays at 1 and the shared media URI
        // carries the package name as its id parameter.
        tapStart(wheel)
        assertEquals(app.getString(R.string.wheel_share_tip), ShadowToast.getTextOfLatestToast())
        assertEquals("1", text(wheel, R.id.turntableCountView))
        assertEquals(app.packageName, ShareApi.shared.last().second.media.uri.getQueryParameter("id"))
    }

    @Test
    fun failedOrEmptyDrawEndsInTheNetworkErrorToast() {
        val wheel = openWheel(7002)
        // With the backend unreachable, the draw must end in the network error toast and leave the
        // start button enabled for another try.
        BackendServer.reachable = false
        tapStart(wheel)
        assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(true, wheel.requireView().findViewById<View>(R.id.startView).isEnabled)

        // the draw was spent elsewhere meanwhile: the reply names no prize
        BackendServer.reachable = true
        BackendServer.handle("callme_activity", "drawPrizeWheel", "{}", emptyMap())
        // Counting toasts first proves that exactly one new toast is shown, not that an older one
        // is still the latest.
        val toasts = ShadowToast.shownToastCount()
        tapStart(wheel)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(true, wheel.requireView().findViewById<View>(R.id.startView).isEnabled)
    }

    @Test
    fun showingAgainClosesTheOpenWheelAndDismissCurrentClosesTheNewOne() {
        val fragments = openWheel(7004).parentFragmentManager
        // Showing a second wheel into the same manager must leave exactly one WheelDialog, and
        // dismissCurrent must then remove that newer one.
        WheelDialog.show(fragments, 1)
        idle(Duration.ZERO)
        assertEquals(1, fragments.fragments.count { it is WheelDialog })
        WheelDialog.dismissCurrent()
        idle(Duration.ZERO)
        assertEquals(0, fragments.fragments.count { it is WheelDialog })
    }

    @Test
    fun endedLiveRoomShowsTheWheelOverTheTopActivityWithSceneTwo() {
        AuthInfo.signIn(7003)
        val homeController = Robolectric.buildActivity(UserHomeActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val home = homeController.get()
        idle(Duration.ZERO)
        // Removing the wheel shown at launch ensures that the dialog found at the end can only
        // come from the room ending.
        home.supportFragmentManager.run { beginTransaction().remove(findFragmentByTag("WheelDialog")!!).commitNow() }
        homeController.pause()
        // The room is launched while home is paused, with channel 77 and inviter 42, as an
        // invitation would open it.
        LiveRoomLauncher.launch(app, InviteParams(77, 42, null))
        val room = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        room.get().finish()
        room.pause()
        // Home resumes before the finished room is stopped and destroyed, matching the platform's
        // order when one activity returns over another that is closing.
        homeController.resume()
        room.stop().destroy()
        idle(Duration.ZERO)
        val wheel = home.supportFragmentManager.findFragmentByTag("WheelDialog") as WheelDialog
        // A wheel opened because a room ended carries pop scene 2.
        assertEquals(2, wheel.requireArguments().getInt("KEY_POP_SCENE"))
    }
}
