/*
 * Supplies UdbCookieServiceImpl as the implementation the axis framework builds when
 * IUdbCooieService is requested.
 */
package com.dorvarex.callme.login

import com.dorvarex.callme.login.impl.UdbCookieServiceImpl
import tv.athena.core.axis.AxisProvider

class `IUdbCooieService$$AxisBinder` : AxisProvider<IUdbCooieService> {
    override fun buildAxisPoint(clazz: Class<IUdbCooieService>): IUdbCooieService = UdbCookieServiceImpl()
}
