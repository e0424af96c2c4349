// Stand-in for the athena revenue SDK's configuration beans.
package tv.athena.revenue.api

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter

class MiddleReportConfig(val appKey: String, val sampleRate: Float, val reporter: IReporter)

class MiddleRevenueConfig(
    val appId: Int,
    val channelId: Int,
    val hdid: String,
    val currencyType: Int,
    val language: String,
    val countryCode: String,
    val serviceName: String,
    val serviceSource: String,
    val extra: Any?,
    val reportConfig: MiddleReportConfig
)
