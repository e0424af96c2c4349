/*
 * Declares the operation entry points: routing a link string, and opening a web page for an
 * activity, either directly or after saving a UDB cookie, with optional home URL and JS pay flag.
 */
package com.dorvarex.callme.operation

import android.app.Activity
import tv.athena.core.axis.AxisProvider

interface IOperationApi {
    fun route(link: String?, activity: Activity?)
    fun startWebView(link: String, activity: Activity?, homeBaseUrl: String? = null, isJsPay: Boolean? = false)
    fun startUdbWebView(link: String, activity: Activity?, homeBaseUrl: String? = null, isJsPay: Boolean? = false)
}

// Supplies the IOperationApi implementation to the axis service lookup
class `IOperationApi$$AxisBinder` : AxisProvider<IOperationApi> {
    override fun buildAxisPoint(clazz: Class<IOperationApi>): IOperationApi = OperationApiImpl()
}
