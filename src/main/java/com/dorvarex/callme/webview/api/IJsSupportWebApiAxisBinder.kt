/*
 * Supplies JsSupportWebApiImpl as the implementation the axis framework builds when
 * IJsSupportWebApi is requested.
 */
package com.dorvarex.callme.webview.api

import com.dorvarex.callme.webview.impl.JsSupportWebApiImpl
import tv.athena.core.axis.AxisProvider

class `IJsSupportWebApi$$AxisBinder` : AxisProvider<IJsSupportWebApi> {
    override fun buildAxisPoint(clazz: Class<IJsSupportWebApi>): IJsSupportWebApi = JsSupportWebApiImpl()
}
