/*
 * Binds IGiftService to the axis locator; every buildAxisPoint call creates a new GiftServiceImpl.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.impl.GiftServiceImpl
import tv.athena.core.axis.AxisProvider

class `IGiftService$$AxisBinder` : AxisProvider<IGiftService> {
    override fun buildAxisPoint(clzType: Class<IGiftService>): IGiftService {
        return GiftServiceImpl()
    }
}
