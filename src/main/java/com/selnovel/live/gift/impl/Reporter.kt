/*
 * Forwards the revenue SDK's statistics calls to the HiidoSDK singleton and logs each one under
 * the GiftService tag. GiftServiceImpl hands an instance of this class to the SDK through
 * MiddleReportConfig.
 */
package com.selnovel.live.gift.impl

import com.dorvarex.callme.framework.log.FrameworkLogger
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter

private const val TAG = "GiftService"

/**
 * 礼物收益sdk的上报服务
 *
 */
internal class Reporter : IReporter {
    /**
     * This overload logs before reporting, while the others log after. If a report call throws,
     * only this overload has already written its log line.
     */
    override fun reportCount(scode: Int, uri: String?, countName: String?, count: Long) {
        FrameworkLogger.info(TAG, "reportCount1 scode = $scode,uri = $uri,countName=$countName,count = $count")
        HiidoSDK.instance().reportCount(scode, uri, countName, count)
    }

    override fun reportCount(scode: Int, uri: String?, countName: String?, count: Long, times: Int) {
        HiidoSDK.instance().reportCount(scode, uri, countName, count, times)
        FrameworkLogger.info(TAG, "reportCount2 scode = $scode,uri = $uri,countName=$countName,count = $count,times = $times")
    }

    override fun reportReturnCode(scode: Int, uri: String?, timeConsumption: Long, code: String?) {
        HiidoSDK.instance().reportReturnCode(scode, uri, timeConsumption, code)
        FrameworkLogger.info(TAG, "reportReturnCode scode = $scode,uri = $uri,timeConsumption=$timeConsumption,code = $code")
    }

    override fun reportStatisticContent(act: String, map: MutableMap<String, String>) {
        val statis = StatisContent()
        // Copies the map's entries, in the map's iteration order, into a StatisContent, which is
        // the type HiidoSDK takes.
        for ((key, value) in map) {
            statis.put(key, value)
        }
        HiidoSDK.instance().reportStatisticContent(act, statis)
        FrameworkLogger.info(TAG, "reportStatisticContent act = $act,map = $map")
    }
}
