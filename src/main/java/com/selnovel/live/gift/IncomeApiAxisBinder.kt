/*
 * Binds IncomeApi to the axis locator; every buildAxisPoint call creates a new IncomeApiImpl.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.impl.IncomeApiImpl
import tv.athena.core.axis.AxisProvider

class `IncomeApi$$AxisBinder` : AxisProvider<IncomeApi> {
    override fun buildAxisPoint(clzType: Class<IncomeApi>): IncomeApi {
        return IncomeApiImpl()
    }
}
