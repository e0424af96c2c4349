/*
 * Tests the wallet service that ServiceLocator returns, under Robolectric, in four areas:
 * refreshing the balance and checking whether coins are enough, charging a channel product, the
 * charge message that completes a purchase started from the get-coins page, and the
 * pending-purchase ("hang pay") checks. Before each test, reset() clears the MiddlePayService
 * state that tests share and installs one product on channel 7. The events() helper captures RxBus
 * events only from the moment it subscribes. Work queued on the main looper runs only when a test
 * calls idle() or idleFor().
 */
package com.selnovel.live.gift

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.dorvarex.callme.framework.event.RechargeSuccessEvent
import com.dorvarex.callme.framework.rxbus.RxBus
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.ChargeParam
import com.selnovel.live.gift.bean.CoinsChangedListener
import com.selnovel.live.gift.event.PrizeWheelChargeEvent
import com.selnovel.live.gift.page.GetCoinsActivity
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.MiddlePayService
import tv.athena.revenue.api.RevenueService
import tv.athena.revenue.api.pay.IMiddlePayService

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * The !! makes construction of the test fail with NullPointerException when ServiceLocator has
     * no WalletApi.
     */
    private val wallet = ServiceLocator.getService(WalletApi::class.java)!!
    /**
     * This is a getter, so each use fetches the main looper's shadow. Queued main-thread work
     * waits until a test idles it.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Builds a new FragmentActivity for each call and drives it through Robolectric's setup
     * lifecycle: create, start, resume and visible.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Only events sent after this call are collected. That is why tests call it just before the
     * step whose events they check.
     */
    private fun <T> events(type: Class<T>) = mutableListOf<T>().also { list -> RxBus.getDefault().toObservable(type).subscribe { list.add(it) } }

    @Before
    fun reset() {
        MiddlePayService.listeners.clear()
        MiddlePayService.hangPurchases.clear()
        MiddlePayService.hangQueryFailCode = null
        // Channel 7 offers a single product, p1, worth 100 coins for $0.99. The tests charge it as
        // ChargeParam(7, "p1").
        MiddlePayService.products[7] = listOf(ProductInfo(productId = "p1", destAmount = 100, srcAmount = 0.99, srcCurrencySymbol = "$"))
        AuthInfo.signIn(1)
    }

    @Test
    fun coinsEnoughAgainstTheAccountBalance() {
        val seen = mutableListOf<Long>()
        wallet.registerCoinsChangedListener(object : CoinsChangedListener {
            override fun onChanged(coinsBalance: Long) { seen.add(coinsBalance) }
        })
        // The target is 50 above the current balance, so the refresh must change it: a wallet
        // holding 200 is moved to 250.
        val balance = wallet.getCoinsBalance() + 50
        RevenueService.balance = balance
        // With a null callback, the refresh is expected to notify the registered listener before
        // this method returns, since nothing idles the looper first.
        wallet.refreshCoinsBalance(null)
        assertEquals(listOf(balance), seen)
        // This checks the boundary: a price equal to the balance is enough, and one coin more is
        // not.
        assertTrue(wallet.isCoinsEnough(balance))
        assertFalse(wallet.isCoinsEnough(balance + 1))
    }

    @Test
    fun rechargeByParamChargesTheChannelProductAndTheUnpaidStandInFails() {
        val results = events(PayResultEvent::class.java)
        val fails = mutableListOf<Int>()
        wallet.rechargeCoins(activity(), ChargeParam(7, "p1"), IMiddlePayService.ChargeSource.CHARGE_DIALOG, object : CoinsChargeListener {
            override fun onDisMiss() {}
            override fun onPayFail(code: Int, failReason: String?) { fails.add(code) }
            override fun onPaySuccess() {}
        })
        looper.idle()
        // Two results arrive in order: status 0 when the charge starts, then 2 once it fails.
        assertEquals(listOf(0, 2), results.map { it.status })
        assertEquals(listOf(MiddlePayService.UNPAID), fails)
        // The toast is checked apart from the code handed to onPayFail.
        assertEquals("Payment failed (-1)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chargeMessageSendsSuccessEventsAndClosesThePayPage() {
        val app = RuntimeEnvironment.getApplication()
        // Under Robolectric the start is only recorded. The page is then built from that same
        // intent, so its extras reach GetCoinsActivity.
        wallet.toGetCoinsActivity(app, 8)
        val intent = shadowOf(app).nextStartedActivity
        // The page lists the products of the channel that ChannelConfig names, so that channel
        // gets channel 7's list before the page is created.
        MiddlePayService.products[ChannelConfig.getPayChanelId()] = MiddlePayService.products[7]!!
        val page = Robolectric.buildActivity(GetCoinsActivity::class.java, intent).setup().get()
        // Clicking the first product row starts a purchase, and idling runs the work it queued.
        page.findViewById<ViewGroup>(R.id.product_list).getChildAt(0).performClick()
        looper.idle()
        // These subscriptions come after the click, so they collect only what the charge message
        // causes.
        val wheel = events(PrizeWheelChargeEvent::class.java)
        val recharged = events(RechargeSuccessEvent::class.java)
        val results = events(PayResultEvent::class.java)
        // The message's JSON carries prizeWheelSerialId s1. It is expected both in the
        // PrizeWheelChargeEvent and as the serialId of the status-1 PayResultEvent.
        MiddlePayService.deliverCharge(CurrencyChargeMessage("{\"prizeWheelSerialId\":\"s1\"}"))
        assertEquals(listOf(PrizeWheelChargeEvent("s1")), wheel)
        assertEquals(1, recharged.size)
        assertEquals(listOf(PayResultEvent(status = 1, serialId = "s1")), results)
        // On success, the get-coins page finishes itself.
        assertTrue(page.isFinishing)
    }

    @Test
    fun hangPayJobRetriesAfterThreeSecondsAndStopsOnCodeZero() {
        val activity = activity()
        // The query fails with code 5 at the time of the call. The code is then cleared and
        // purchase o1 added before the retry runs, so the retry is the call that reports o1.
        MiddlePayService.hangQueryFailCode = 5
        wallet.checkHangPayJob(activity)
        MiddlePayService.hangQueryFailCode = null
        MiddlePayService.hangPurchases.add(PurchaseInfo("o1", "p1"))
        val reported = MiddlePayService.reported.size
        // Nothing is new at 2.9 s and one report exists at 3.1 s, so the retry delay lies in (2.9
        // s, 3.1 s].
        looper.idleFor(Duration.ofMillis(2900))
        assertEquals(reported, MiddlePayService.reported.size)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(reported + 1, MiddlePayService.reported.size)
        assertEquals("1.0", MiddlePayService.reported.last().values["clientVersion"])

        // Fail code 0 is final: o2 is added, yet 4 s later, past the 3 s retry delay, the report
        // count has not grown.
        MiddlePayService.hangQueryFailCode = 0
        wallet.checkHangPayJob(activity)
        MiddlePayService.hangQueryFailCode = null
        MiddlePayService.hangPurchases.add(PurchaseInfo("o2", "p1"))
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(reported + 1, MiddlePayService.reported.size)
    }

    @Test
    fun singleShotHangCheckAnswersOneWhenNothingIsPendingAndMinusOneOnAFailedQuery() {
        val answers = mutableListOf<Int>()
        // With nothing pending and no fail code, the answer is 1. Both answers are checked without
        // idling, so each callback runs before its call returns.
        wallet.checkHangPayJobWithOutTryAgain(activity()) { answers.add(it) }
        MiddlePayService.hangQueryFailCode = 5
        // A failed query answers -1.
        wallet.checkHangPayJobWithOutTryAgain(activity()) { answers.add(it) }
        assertEquals(listOf(1, -1), answers)
    }
}
