/*
 * Supplies WebViewServiceImpl as the implementation the axis framework builds for IWebViewService.
 */
package com.dorvarex.callme.webview.api

import com.dorvarex.callme.webview.impl.WebViewServiceImpl
import tv.athena.core.axis.AxisProvider

class `IWebViewService$$AxisBinder` : AxisProvider<IWebViewService> {
    override fun buildAxisPoint(clazz: Class<IWebViewService>): IWebViewService = WebViewServiceImpl()
}
