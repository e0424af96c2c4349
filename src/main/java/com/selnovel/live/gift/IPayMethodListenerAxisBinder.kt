/*
 * Binds IPayMethodListener to the axis locator; every buildAxisPoint call creates a new
 * PayMethodListenerImpl.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.impl.PayMethodListenerImpl
import tv.athena.core.axis.AxisProvider

class `IPayMethodListener$$AxisBinder` : AxisProvider<IPayMethodListener> {
    override fun buildAxisPoint(clzType: Class<IPayMethodListener>): IPayMethodListener {
        return PayMethodListenerImpl()
    }
}
