/*
 * Robolectric tests for the buttons shown above the video in LiveActivity. openRoom launches
 * through LiveRoomLauncher with channel 77, inviter 42 and a chosen type, builds the activity from
 * the started intent and drains the main looper. The controller is kept in a field so that the
 * @After step can pause, stop and destroy the room. The tests cover the like toggle, a gift the
 * user cannot afford, the match skip button with its widened touch area, and the exit
 * confirmation.
 */
package com.dorvarex.live.video

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.live.LiveActivity
import com.dorvarex.live.LiveRoomLauncher
import com.dorvarex.live.LiveViewModel
import com.dorvarex.live.R
import com.dorvarex.live.api.InviteParams
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import tv.athena.live.utils.DimenUtils
import tv.athena.revenue.api.RevenueService

@RunWith(RobolectricTestRunner::class)
class AboveVideoButtonsFragmentTest {
    /**
     * Every test must call openRoom, because leaveRoom reads this lateinit field and would throw
     * if it were never set.
     */
    private lateinit var controller: ActivityController<LiveActivity>

    private fun openRoom(type: Int = InviteParams.TYPE_INVITE): LiveActivity {
        val app = RuntimeEnvironment.getApplication()
        LiveRoomLauncher.launch(app, InviteParams(77, 42, null, type))
        controller = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** The room is left, so later tests start outside it. */
    @After
    fun leaveRoom() {
        controller.pause().stop().destroy()
    }

    @Test
    fun likeObserversSwitchTheIcon() {
        val room = openRoom()
        val like = room.findViewById<TextView>(R.id.like)
        // The provider is scoped to the activity, so it returns the LiveViewModel instance the
        // button fragment shares, and likeState reflects the clicks.
        val model = ViewModelProvider(room).get(LiveViewModel::class.java)
        like.performClick()
        assertEquals(R.drawable.love_select, shadowOf(like.compoundDrawables[0]).createdFromResId)
        assertTrue(model.likeState().value!!)
        like.performClick()
        assertEquals(R.drawable.love_not_select, shadowOf(like.compoundDrawables[0]).createdFromResId)
        assertFalse(model.likeState().value!!)
    }

    @Test
    fun sendGiftWithTooFewCoinsAsksForCoins() {
        // The catalogue holds a single gift priced at 100 and the balance is 0, so sending it is
        // unaffordable.
        RevenueService.gifts.run { clear(); add(GiftInfo(7, listOf(GiftInfo.Pricing(100)), "Rose")) }
        RevenueService.balance = 0
        val room = openRoom()
        // The first child of the gift bar is that gift, and clicking it with too few coins must
        // open RechargeCoinsDialog.
        room.findViewById<LinearLayout>(R.id.gift_bar).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(room.supportFragmentManager.findFragmentByTag("RechargeCoinsDialog"))
    }

    @Test
    fun skipRestartsTheMatch() {
        val room = openRoom(InviteParams.TYPE_MATCH)
        val skip = room.findViewById<View>(R.id.skip_bt)
        assertEquals(View.VISIBLE, skip.visibility)
        // the touch area surrounds the shown button, 8dp beyond its top, right and bottom
        val hit = Rect().also { skip.getHitRect(it) }
        // With a 100x40 px hit rect at left 0, top 50 and an 8dp extra of 16 px, the expected
        // delegate rect is left 0, top 34, right 116, bottom 106.
        val extra = DimenUtils.dp2px(8f)
        assertTrue(hit.width() > 0)
        assertEquals(Rect(hit.left, hit.top - extra, hit.right + extra, hit.bottom + extra),
            (skip.parent as View).touchDelegate.touchDelegateInfo.getRegionAt(0).bounds)
        // Skipping must show the match fragment again and clear the anchor info in the view model.
        skip.performClick()
        assertTrue(room.isMatchFragmentShowing())
        assertNull(ViewModelProvider(room).get(LiveViewModel::class.java).anchorLpfInfo().value)
    }

    @Test
    fun exitDialogPositiveFinishesTheRoom() {
        val room = openRoom()
        room.findViewById<View>(R.id.exit).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the finish posted by the dialog's positive button take effect before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(room.isFinishing)
    }
}
