/*
 * Supplies LoginServiceImpl as the implementation the axis framework builds for ILoginService.
 */
package com.dorvarex.callme.login

import com.dorvarex.callme.login.impl.LoginServiceImpl
import tv.athena.core.axis.AxisProvider

class `ILoginService$$AxisBinder` : AxisProvider<ILoginService> {
    override fun buildAxisPoint(clazz: Class<ILoginService>): ILoginService = LoginServiceImpl()
}
