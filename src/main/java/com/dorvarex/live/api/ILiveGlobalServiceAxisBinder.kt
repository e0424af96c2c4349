/*
 * Binds ILiveGlobalService to the axis locator: each buildAxisPoint call returns a new
 * LiveGlobalServiceImpl and ignores the class argument.
 */
package com.dorvarex.live.api

import com.dorvarex.live.impl.LiveGlobalServiceImpl
import tv.athena.core.axis.AxisProvider

class `ILiveGlobalService$$AxisBinder` : AxisProvider<ILiveGlobalService> {
    override fun buildAxisPoint(clazz: Class<ILiveGlobalService>): ILiveGlobalService = LiveGlobalServiceImpl()
}
