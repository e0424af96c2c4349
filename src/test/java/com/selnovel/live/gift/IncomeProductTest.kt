/*
 * Robolectric tests for revenue helpers: the achievement query through IncomeApi, the
 * charge-success report through IRevenueReportApi, coin pricing in ProductBeanFactory, and product
 * grouping in ProductUtil. Shared state passes through PrefsHelper preferences, the signed-in user
 * from AuthInfo and the HiidoSDK reports list, which keeps growing across tests.
 */
package com.selnovel.live.gift

import android.os.Looper
import com.dorvarex.callme.framework.util.PrefsHelper
import com.selnovel.live.gift.bean.AchievementItem
import com.selnovel.live.gift.impl.ProductBeanFactory
import com.selnovel.live.gift.product.ProductUtil
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class IncomeProductTest {

    @Test
    fun myAchievementSendsTheStoredExtendAndStoresTheNewOne() {
        AuthInfo.signIn(1)
        // The stored extend "3" goes out with the request, and the extend in the reply, "5", must
        // replace it, so each query continues from the last one.
        PrefsHelper.prefs().putString("my_achievement_request_extend", "3").apply()
        val items = mutableListOf<AchievementItem>()
        ServiceLocator.getService(IncomeApi::class.java)!!.queryMyAchievement(object : PersionIncomeCallback {
            override fun onSuccess(list: List<AchievementItem>) { items.addAll(list) }
            override fun onFail(errorCode: Int, ex: Exception?) {}
        })
        // Idling lets the callback, which arrives through the main looper, run before the items
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The two items must come back in the reply's order, newest first.
        assertEquals(listOf("2026-12-11", "2026-12-10"), items.map { it.date })
        assertEquals("5", PrefsHelper.prefs().getString("my_achievement_request_extend", ""))
    }

    @Test
    fun chargeSuccessReportsParsedResultButNothingWhenEmpty() {
        val api = ServiceLocator.getService(IRevenueReportApi::class.java)!!
        val reports = HiidoSDK.instance().reports
        val before = reports.size
        // An empty result string must add no report, while a JSON result adds its keys next to the
        // label "charge".
        api.reportChargeSuccess("10314", "")
        assertEquals(before, reports.size)
        api.reportChargeSuccess("10314", "{\"orderId\":\"o1\"}")
        assertEquals(listOf("reportStatisticContent", "10314", mapOf("label" to "charge", "orderId" to "o1")), reports.last())
    }

    @Test
    fun coinsBeanTakesTheCountryPriceAndFallsBackToUsOriginalPrice() {
        // With the country code IN, the price and symbol come from that country's entry, and the
        // original price falls back to the US entry because displayOriginalPrice has no IN key.
        PrefsHelper.prefs().putString("country_code", "IN").apply()
        val expand = "{\"localCurrencyDisplay\":{\"IN\":\"79-1*₹\"},\"displayOriginalPrice\":{\"US\":\"1.99-1*$\"}}"
        val bean = ProductBeanFactory.createCoinsBean(ProductInfo(expand = expand, srcAmount = 0.99, srcCurrencySymbol = "$"))
        assertEquals(listOf(79.0, "₹", 1.99, "$"), listOf(bean.price, bean.priceSymbol, bean.originalPrice, bean.originalPriceSymbol))
    }

    @Test
    fun productsAreGroupedByPayChannelAndGooglePlayIsPicked() {
        val gp1 = ProductInfo(productId = "a")
        val paytm = ProductInfo(productId = "b", payChannel = PayType.PAYTM_PAY.channel, payMethod = PayType.PAYTM_PAY.method)
        // gp1 has no pay channel set, and gp2 names its channel only inside expand; both still
        // share one group, in input order a then c.
        val gp2 = ProductInfo(productId = "c", expand = "{\"payChannel\":\"${PayType.GOOGLE_PLAY.channel}\"}")
        val groups = ProductUtil.groupProducts(ProductListResult(listOf(gp1, paytm, gp2)))
        assertEquals(listOf(listOf("a", "c"), listOf("b")), groups.map { g -> g.list.map { it.productId } })
        // selectProducts must pick the GOOGLE_PLAY group, even though the second group holds
        // PAYTM_PAY products.
        assertEquals(listOf("a", "c"), ProductUtil.selectProducts(groups).map { it.productId })
    }
}
