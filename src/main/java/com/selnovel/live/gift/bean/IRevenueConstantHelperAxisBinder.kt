/*
 * Axis provider that binds IRevenueConstantHelper to RevenueConstantHelperImpl.
 */
package com.selnovel.live.gift.bean

import com.selnovel.live.gift.impl.RevenueConstantHelperImpl
import tv.athena.core.axis.AxisProvider

class `IRevenueConstantHelper$$AxisBinder` : AxisProvider<IRevenueConstantHelper> {
    /**
     * Builds a new RevenueConstantHelperImpl on every call.
     */
    override fun buildAxisPoint(clzType: Class<IRevenueConstantHelper>): IRevenueConstantHelper {
        return RevenueConstantHelperImpl()
    }
}
