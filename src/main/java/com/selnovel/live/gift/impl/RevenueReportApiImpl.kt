/*
 * Reports a successful charge: a non-empty result string is parsed by ChargeResultParser and sent
 * with the event id to RevenueReporter.
 */
package com.selnovel.live.gift.impl

import android.text.TextUtils
import com.selnovel.live.gift.IRevenueReportApi
import com.selnovel.live.gift.product.ChargeResultParser
import com.selnovel.live.gift.report.RevenueReporter
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IRevenueReportApi::class)
class RevenueReportApiImpl : IRevenueReportApi {

    /**  上报充值成功事件 */
    override fun reportChargeSuccess(eventId: String, result: String?) {
        // A null or empty result reports nothing, so the ?: "" below only satisfies the type.
        if (!TextUtils.isEmpty(result)) {
            val data = ChargeResultParser.parse(result ?: "")
            RevenueReporter.report(eventId, data)
        }
    }
}
