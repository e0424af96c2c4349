/*
 * Binds IRevenueReportApi to the axis locator; every buildAxisPoint call creates a new
 * RevenueReportApiImpl.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.impl.RevenueReportApiImpl
import tv.athena.core.axis.AxisProvider

class `IRevenueReportApi$$AxisBinder` : AxisProvider<IRevenueReportApi> {
    override fun buildAxisPoint(clzType: Class<IRevenueReportApi>): IRevenueReportApi {
        return RevenueReportApiImpl()
    }
}
