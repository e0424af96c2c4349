/*
 * Robolectric tests for IGiftService, fetched from ServiceLocator, checked against the
 * process-wide RevenueService state: the gift catalogue, the sentGifts log, the coin balance and
 * the SDK config. Before each test, the catalogue is reset to Rose (id 1, price 10, with an icon
 * file) plus an unpriced gift 2, the log is cleared and the balance is set to 100, so no test
 * depends on another's sends. Answer records what a request callback got. The tests cover the gift
 * lists, sends and the coin check, live animations, the IM animation whitelist, the gift dialog's
 * network check, SDK setup, IM message conversion and the charge countdown.
 */
package com.selnovel.live.gift

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.User
import com.selnovel.live.gift.streamlight.ui.StreamLightLiveFragment
import com.selnovel.live.gift.svgagift.SVGAGiftLiveView
import com.selnovel.live.gift.viewmodel.GiftAnimViewModel
import com.dorvarex.callme.framework.util.CountryProvider
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.RevenueService
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = ServiceLocator.getService(IGiftService::class.java)!!
    /**
     * Writes a real 8x8 PNG into the cache so the icon path points to a decodable file; the
     * animation test waits for this image to load.
     */
    private val roseIcon = File(app.cacheDir, "rose.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path
    private val rose = GiftInfo(1, listOf(GiftInfo.Pricing(10)), "Rose", roseIcon)
    private val anchor = User(7, "Anchor", null)

    /** What a callback got: the result on success, else the fail code. */
    private class Answer<T> : IGiftRequestCallback<T> {
        var result: Any? = null
        override fun onSuccess(result: T?) { this.result = result }
        override fun onFail(code: Int, failReason: String?) { result = code }
    }

    @Before
    fun catalogue() {
        // Gift 2 has an empty pricing list, and the list tests expect it to be dropped.
        RevenueService.gifts.run { clear(); addAll(listOf(rose, GiftInfo(2, emptyList(), "Unpriced"))) }
        RevenueService.sentGifts.clear()
        RevenueService.balance = 100
    }

    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun liveAndImListsKeepOnlyPricedGifts() {
        val live = Answer<LoadAllGiftResult>()
        val im = Answer<LoadAllGiftResult>()
        // The live list is requested with a null activity, and both lists must still hold only
        // gift 1.
        service.loadAllGiftLive(null, live)
        service.loadAllGiftIm(im)
        for (answer in listOf(live, im)) {
            val list = (answer.result as LoadAllGiftResult).giftInfoList
            assertEquals(listOf(1), list.map { it.propsId })
        }
        assertEquals(roseIcon, service.getGiftIcon(1))
    }

    @Test
    fun imSendGoesOutOnChannel10008From3() {
        val answer = Answer<Any>()
        service.sendGiftToUserIm(anchor, answer, rose)
        // The IM send is recorded under channel 10008 and source 3, followed by anchor uid 7 and
        // then 1 and 1; the balance drops by the price of 10, from 100 to 90.
        assertEquals(listOf<Any>(10008, 3, 7L, 1, 1), RevenueService.sentGifts.single())
        assertEquals(90L, RevenueService.balance)
        assertTrue(answer.result !is Int)
    }

    @Test
    fun liveSendGoesThroughGiftBarInLiveChannel() {
        service.sendGiftToUserLive(activity(), anchor, User(3, "Me", null), null, rose, 2)
        // The live send records the configured channel id and source 2, in place of 10008 and 3.
        assertEquals(listOf(ChannelConfig.channelId(), 2, 7L, 1, 1), RevenueService.sentGifts.single())
    }

    @Test
    fun sendWithTooFewCoinsFails() {
        // A balance of 5 is below Rose's price of 10, so the send fails with NOT_ENOUGH_COINS and
        // nothing is recorded.
        RevenueService.balance = 5
        val answer = Answer<Any>()
        service.sendGiftToUserIm(anchor, answer, rose)
        assertEquals(RevenueService.NOT_ENOUGH_COINS, answer.result)
        assertTrue(RevenueService.sentGifts.isEmpty())
    }

    @Test
    fun liveAnimationFillsContainersAndReusesThem() {
        val activity = activity()
        val stream = FrameLayout(activity).apply { id = 101 }
        val svga = FrameLayout(activity).apply { id = 102 }
        // Container 101 receives the stream-light fragment and container 102, which fills the
        // parent, receives the animation player.
        activity.setContentView(LinearLayout(activity).apply { addView(stream); addView(svga, -1, -1) })
        service.loadAllGiftLive(activity, Answer())
        fun event(nick: String) = GiftBroadcastInfoEvent(GiftBroInfo(propsId = 1, propsName = "Rose", senderNick = nick))
        val first = event("A")
        val second = event("B")
        service.showGiftAnim(activity, 101, 102, first, ChannelConfig.channelId())
        // The second broadcast arrives while the first is still showing, so it must wait instead
        // of creating a second fragment or player.
        service.showGiftAnim(activity, 101, 102, second, ChannelConfig.channelId())

        val light = activity.supportFragmentManager.findFragmentByTag(StreamLightLiveFragment.tag()) as StreamLightLiveFragment
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertSame(stream, light.requireView().parent)
        assertEquals("A sent Rose x1", (light.requireView() as TextView).text.toString())
        assertEquals(1, svga.childCount)
        val player = svga.getChildAt(0) as SVGAImageView
        assertTrue(player.tag is SVGAGiftLiveView)
        assertSame(first, (player.tag as SVGAGiftLiveView).viewModel()!!.playing)
        // The image loads asynchronously, so this polls up to 100 times, advancing the looper 20
        // ms and real time 10 ms per round.
        repeat(100) { if (player.drawable == null) { idle(20); Thread.sleep(10) } }
        assertNotNull(player.drawable) // the playing gift's image from the catalogue

        // Once SHOW_MILLIS of looper time has passed, the same fragment moves on to the queued
        // second broadcast.
        idle(GiftAnimViewModel.SHOW_MILLIS)
        assertSame(second, light.viewModel()!!.playing)
        assertEquals("B sent Rose x1", (light.requireView() as TextView).text.toString())
    }

    @Test
    fun imAnimationFollowsTheWhitelist() {
        // Only the "from" value inside the expend JSON decides: the host package passes and any
        // other value fails.
        assertTrue(service.isNeedShowGiftImAnim(GiftBroInfo(expend = "{\"from\":\"com.dorvarex.hostclient\"}")))
        assertFalse(service.isNeedShowGiftImAnim(GiftBroInfo(expend = "{\"from\":\"other.app\"}")))
    }

    @Test
    fun giftDialogToastsOfflineAndSendsOnline() {
        val activity = activity()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Keeps the current network so it can be restored after the offline check.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network, the dialog must not open and the gift network error toast is
        // shown instead.
        connectivity.setActiveNetworkInfo(null)
        service.showGiftDialog(activity, anchor)
        idle()
        assertEquals(app.getString(R.string.gift_network_error_tip), ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentByTag("GiftDialog"))

        connectivity.setActiveNetworkInfo(network)
        service.showGiftDialog(activity, anchor)
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag("GiftDialog")!!.requireView() as ListView
        // Clicking row 0 sends Rose through the live path, producing the same entry as a direct
        // live send.
        list.performItemClick(null, 0, 0)
        assertEquals(listOf(ChannelConfig.channelId(), 2, 7L, 1, 1), RevenueService.sentGifts.single())
    }

    @Test
    fun initRevenueSdkHandsConfiguredValues() {
        // Clearing the config first ensures that the values checked come from this initRevenueSdk
        // call.
        RevenueService.config = null
        service.initRevenueSdk(app)
        val config = RevenueService.config!!
        assertEquals(2001, config.appId)
        assertEquals(ChannelConfig.channelId(), config.channelId)
        assertEquals("turnover_in_im", config.serviceName)
        assertEquals(CountryProvider.getCountry(), config.countryCode)
        assertEquals(ChannelConfig.reportAppKey(), config.reportConfig.appKey)
    }

    @Test
    fun imGiftMessageBecomesBroadcastNamedFromCatalogue() {
        // Preloading fills the catalogue, so conversion can name propsId 1 "Rose" even though the
        // message carries no name.
        service.preLoadAllGift()
        val info = service.convertGiftMsgToGiftBroadcast(
            "{\"propsId\":1,\"count\":3,\"senderNick\":\"A\",\"expend\":\"{\\\"arStickerId\\\":\\\"s9\\\"}\"}").giftBroInfo
        assertEquals(listOf("Rose", 3, "A"), listOf(info.propsName, info.count, info.senderNick))
        assertEquals("s9", service.getArStickerId(info))
        assertNull(service.getArStickerId(GiftBroInfo()))
    }

    @Test
    fun chargeCountDownCountsToZeroThenCloses() {
        val host = Fragment()
        activity().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        // A two-second countdown first shows gift_count_down formatted with 2, and 3000 ms of
        // looper time is past its end, so the host's child fragments are empty by then.
        service.showChargeCountDownDialog(host, 2, R.layout.gift_dialog_recharge_count_down, false)
        idle()
        val dialog = host.childFragmentManager.fragments.single()
        assertEquals(app.getString(R.string.gift_count_down, 2L), dialog.requireView().findViewById<TextView>(R.id.tv_count_down).text.toString())
        idle(3000)
        assertTrue(host.childFragmentManager.fragments.isEmpty())
    }
}
