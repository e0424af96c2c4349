/*
 * Product beans for the pay pages. ProductExpandBean and VipExpandBean hold the expand fields of a
 * ProductInfo, all nullable with defaults and kept by @Keep. CoinsProductBean and VipProductBean
 * pair a ProductInfo with the values a page shows, and PayProducInfo groups products by pay
 * channel and method.
 */
package com.selnovel.live.gift.bean

import androidx.annotation.Keep
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/** A coins product as the pages show it, with the price for the user's country. */
data class CoinsProductBean(
    val destAmount: Long,
    val price: Double,
    val priceSymbol: String,
    val product: ProductInfo,
    val discount: String?,
    val originalPrice: Double,
    val originalPriceSymbol: String,
    val currencyCode: String?,
    val firstCharge: Int,
    val levelIcon: String?,
    val desc: String?,
    val originalAmount: Long,
    val isOriginCharge: Boolean,
    val otherPrice: Double,
    val originalGift: Int
)

/**
 * The coins fields of ProductInfo.expand. The display maps go country -> "price-x*symbol".
 */
@Keep
class ProductExpandBean(
    var localCurrencyDisplay: Map<String, String>? = null,
    var displayOriginalPrice: Map<String, String>? = null,
    var discount: String? = null,
    var firstCharge: Boolean? = null,
    var levelIcon: String? = null,
    var desc: String? = null,
    var originalAmount: Long? = null,
    var isRearDisplayCurrency: Boolean? = null,
    var originalGift: Int? = null
)

/** The VIP fields of ProductInfo.expand; [period] is "1 Week", "3 Months" or "1 Year". */
@Keep
class VipExpandBean(
    var period: String? = null,
    var desc: String? = null,
    var freeDays: Int? = null,
    var timeUnit: String? = null
)

/**
 * A VIP product ready to show: realPriceWithSymbol is display text, freeTrialDay may be null, and
 * period and desc may be null as they are in VipExpandBean.
 */
data class VipProductBean(
    val period: String?,
    val desc: String?,
    val product: ProductInfo,
    val freeTrialDay: Int?,
    val privilegeName: String,
    val periodCode: Int,
    val realPriceWithSymbol: String
)

/** The products of one pay channel and method. */
data class PayProducInfo(
    val list: ArrayList<ProductInfo>,
    val payChannel: String,
    val payMethod: String,
    val desc: String
)
