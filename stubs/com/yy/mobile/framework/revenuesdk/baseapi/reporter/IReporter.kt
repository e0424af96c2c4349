// Stand-in for the revenue SDK's metrics reporter, which the app implements.
package com.yy.mobile.framework.revenuesdk.baseapi.reporter

interface IReporter {
    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long)
    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long, times: Int)
    fun reportReturnCode(scode: Int, uri: String?, timeConsumption: Long, code: String?)
    fun reportStatisticContent(act: String, map: MutableMap<String, String>)
}
