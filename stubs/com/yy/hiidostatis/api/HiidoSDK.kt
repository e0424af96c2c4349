// Stand-in for the Hiido analytics SDK: records what is reported (reports, newest last).
package com.yy.hiidostatis.api

class StatisContent {
    val values = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        values[key] = value
    }
}

class HiidoSDK private constructor() {
    /** Each report as its method name followed by its arguments. */
    val reports = java.util.Collections.synchronizedList(ArrayList<List<Any?>>())

    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long) {
        reports.add(listOf("reportCount", scode, uri, countName, count))
    }

    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long, times: Int) {
        reports.add(listOf("reportCount", scode, uri, countName, count, times))
    }

    fun reportReturnCode(scode: Int, uri: String?, timeConsumption: Long, code: String?) {
        reports.add(listOf("reportReturnCode", scode, uri, timeConsumption, code))
    }

    fun reportStatisticContent(act: String, content: StatisContent) {
        reports.add(listOf("reportStatisticContent", act, content.values))
    }

    companion object {
        private val sdk = HiidoSDK()

        fun instance(): HiidoSDK = sdk
    }
}
