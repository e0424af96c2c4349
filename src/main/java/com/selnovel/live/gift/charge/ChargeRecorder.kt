/*
 * Sends one fixed event id to RevenueReporter; each charge carries productId, destAmount and
 * srcAmount copied from the ProductInfo.
 */
package com.selnovel.live.gift.charge

import com.selnovel.live.gift.report.RevenueReporter
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

object ChargeRecorder {
    private const val EVENT_CHARGE_SUCCESS = "10316"

    /** Reports a web order's charge with its product. */
    fun onChargeSuccess(productInfo: ProductInfo) {
        RevenueReporter.report(EVENT_CHARGE_SUCCESS, mapOf("productId" to productInfo.productId,
            "destAmount" to productInfo.destAmount, "srcAmount" to productInfo.srcAmount))
    }
}
