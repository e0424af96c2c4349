/*
 * Binds WalletApi to the axis locator; every buildAxisPoint call creates a new WalletImpl.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.impl.WalletImpl
import tv.athena.core.axis.AxisProvider

class `WalletApi$$AxisBinder` : AxisProvider<WalletApi> {
    override fun buildAxisPoint(clzType: Class<WalletApi>): WalletApi {
        return WalletImpl()
    }
}
