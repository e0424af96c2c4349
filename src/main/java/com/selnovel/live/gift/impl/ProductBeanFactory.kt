/*
 * Builds display beans for store products from a ProductInfo and the JSON in its expand field.
 * Coins beans take price and symbol from per-country display strings when present, otherwise from
 * the product's source amount. Their original price falls back from the user's country to "US" and
 * then to zero. VIP beans take period, free days and a price label from the VIP JSON, and the
 * period is mapped to a numeric code. A failed parse yields null, and every field read from it
 * then takes its null or default value.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.bean.CoinsProductBean
import com.selnovel.live.gift.bean.ProductExpandBean
import com.selnovel.live.gift.bean.VipExpandBean
import com.selnovel.live.gift.bean.VipProductBean
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.CountryProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

object ProductBeanFactory {

    fun createCoinsBean(it: ProductInfo): CoinsProductBean {
        val expandBean = parseProductExpandBean(it.expand)

        var price: Double = it.srcAmount
        var symbol: String = it.srcCurrencySymbol

        val countryCode = CountryProvider.countryCode()
        // 不同的Country设置不同的价格，通过localCurrencyDisplay来进行设置
        expandBean?.localCurrencyDisplay?.get(countryCode)?.split(Regex("-|\\*"))?.let {
            if (it.size > 2) {
                try {
                    price = it[0].toDouble()
                } catch (e: NumberFormatException) {
                    FrameworkLogger.i("RevenueFactory", "NumberFormatException ${it[0]}")
                }
                symbol = it[2]
                FrameworkLogger.i("RevenueFactory", "createCoinsBean localeDisplayList => price $price, currencySymbol $symbol")
            }
        }

        var originalPrice: Double
        var originalPriceSymbol: String
        // This uses the same three-part format, but an unparsable number here becomes 0.0 instead
        // of keeping a fallback.
        val originDisplayList = expandBean?.displayOriginalPrice?.get(countryCode)?.split(Regex("-|\\*"))
        if (originDisplayList != null && originDisplayList.size > 2) {
            try {
                originalPrice = originDisplayList[0].toDouble()
            } catch (e: NumberFormatException) {
                FrameworkLogger.i("RevenueFactory", "NumberFormatException ${originDisplayList[0]}")
                originalPrice = 0.0
            }
            originalPriceSymbol = originDisplayList[2]
            FrameworkLogger.i("RevenueFactory", "createCoinsBean originDisplayList => price $price, currencySymbol $symbol")
        } else {
            // fall back to the US display price
            val usdDisplayList = expandBean?.displayOriginalPrice?.get("US")?.split(Regex("-|\\*"))
            if (usdDisplayList != null && usdDisplayList.size > 2) {
                try {
                    originalPrice = usdDisplayList[0].toDouble()
                } catch (e: NumberFormatException) {
                    FrameworkLogger.i("RevenueFactory", "NumberFormatException ${usdDisplayList[0]}")
                    originalPrice = 0.0
                }
                originalPriceSymbol = usdDisplayList[2]
                FrameworkLogger.i("RevenueFactory", "createCoinsBean usdDisplayList => price $price, currencySymbol $symbol")
            } else {
                // When neither the country entry nor the "US" entry is usable, the original price
                // is 0.0 with an empty symbol.
                originalPrice = 0.0
                originalPriceSymbol = ""
            }
        }

        // firstCharge becomes 1 only when the expand flag is true; a missing bean counts as false,
        // as it does for isOriginCharge.
        return CoinsProductBean(
            destAmount = it.destAmount,
            price = price, priceSymbol = symbol,
            product = it,
            discount = expandBean?.discount,
            originalPrice = originalPrice,
            originalPriceSymbol = originalPriceSymbol,
            currencyCode = it.currencyCode,
            firstCharge = if (expandBean?.firstCharge == true) 1 else 0,
            levelIcon = expandBean?.levelIcon,
            desc = expandBean?.desc,
            originalAmount = expandBean?.originalAmount ?: 0L,
            isOriginCharge = expandBean?.isRearDisplayCurrency == true,
            otherPrice = it.otherPrice,
            originalGift = expandBean?.originalGift ?: 0
        )
    }

    private fun parseProductExpandBean(expand: String): ProductExpandBean? {

        var expandBean: ProductExpandBean? = null
        val type = object : TypeToken<ProductExpandBean>() {}.type
        try {
            // A JSON null result fails the non-null cast and is caught here like a syntax error,
            // so the method returns null rather than throwing.
            expandBean = Gson().fromJson<Any>(expand, type) as ProductExpandBean
        } catch (th: Throwable) {
            FrameworkLogger.e("RevenueFactory", " resultJson to gson error, resultJson = $expand")
            th.printStackTrace()
        }
        return expandBean
    }

    fun createVipBean(it: ProductInfo): VipProductBean {
        val expandBean = parseVipExpandBean(it.expand)

        // privilegeName joins symbol, otherPrice and timeUnit; for example, "$", 9.99 and "week"
        // give "$9.99/week".
        return VipProductBean(
            period = expandBean?.period,
            desc = expandBean?.desc,
            product = it,
            freeTrialDay = expandBean?.freeDays,
            privilegeName = "${it.srcCurrencySymbol}${it.otherPrice}/${expandBean?.timeUnit}",
            periodCode = getPeriodCode(expandBean?.period),
            realPriceWithSymbol = "${it.srcCurrencySymbol}${it.srcAmount}"
        )
    }

    /**  根据 period 计算  periodCode */
    private fun getPeriodCode(period: String?): Int {

        // Any period other than the three listed, including null, keeps the default code 1, the
        // same as "1 Week".
        var code = 1
        when (period) {
            "1 Week" -> code = 1
            "3 Months" -> code = 2
            "1 Year" -> code = 3

        }
        return code
    }

    private fun parseVipExpandBean(expand: String): VipExpandBean? {

        var expandBean: VipExpandBean? = null
        val type = object : TypeToken<VipExpandBean>() {}.type
        try {
            expandBean = Gson().fromJson<Any>(expand, type) as VipExpandBean
        } catch (th: Throwable) {
            FrameworkLogger.e("RevenueFactory", " resultJson to gson error, resultJson = $expand")
            th.printStackTrace()
        }
        return expandBean
    }

}
