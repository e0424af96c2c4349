/*
 * Supplies GuestClientServiceImpl as the implementation the axis framework builds for
 * IGuestClientService.
 */
package com.dorvarex.guestclient

import tv.athena.core.axis.AxisProvider

class `IGuestClientService$$AxisBinder` : AxisProvider<IGuestClientService> {
    override fun buildAxisPoint(clzType: Class<IGuestClientService>): IGuestClientService {
        return GuestClientServiceImpl()
    }
}
