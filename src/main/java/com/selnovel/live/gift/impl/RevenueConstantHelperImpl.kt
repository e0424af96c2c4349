/*
 * Supplies revenue constants that differ between the test and production backends: the agency pay
 * URL, the service name, the recharge broadcast group and the third-party pay result URL. Each
 * getter picks the test or production constant of its pair from one isTestEnv check, made anew on
 * each call. The channel is read from ChannelConfig and has no test variant.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.IRevenueConstantHelper
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.laboratory.ILaboratoryService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 *   Revenue 使用的常量  Helper
 */
@ServiceRegister(serviceInterface = IRevenueConstantHelper::class)
class RevenueConstantHelperImpl : IRevenueConstantHelper {

    /**
     * These constants are public, so code that reads them directly skips the isTestEnv choice the
     * getters make.
     */
    companion object {
        /** 官方的 代购 url */
        const val OFFICE_REGENCY_PAY_URL = "https://pay.example/agencypay/getAgencyPayUrl"

        /** 官方的 测试代购 url */
        const val OFFICE_TEST_REGENCY_PAY_URL = "https://pay-test.example/agencypay/getAgencyPayUrl"

        /**  revenue 业务的service_name */
        const val REVENUE_SERVICE_NAME = "turnover_in_im"

        /**  revenue 业务的service_name   测试接口*/
        const val REVENUE_TEST_SERVICE_NAME = "turnover_in_im_test"

        /**   收银台      官方 接收 channel 支付结果的 url，*/
        const val OFFICE_THIRD_PAY_RESULT_URL: String = "https://checkout.example/dokypay/status?channel=&uid="

        /**   收银台   测试  官方 接收 channel 支付结果的 url，*/
        const val OFFICE_THIRD_PAY_RESULT_URL_TEST = "https://checkout-test.example/dokypay/status?channel=&uid="


        /**   收银台 接收 氪金结果的 广播分组*/
        const val RECHARGE_BY_CHANNEL_BROAD_CAST_GROUP: Long = 0x8000000AL

        /**   收银台 测试接口接收 氪金结果的 广播分组*/
        const val RECHARGE_BY_CHANNEL_BROAD_CAST_TEST_GROUP = 0x80000002L + 0x07L

    }

    override fun getRegencyPayUrl(): String {

        return if (isTestEnv()) OFFICE_TEST_REGENCY_PAY_URL else OFFICE_REGENCY_PAY_URL
    }

    override fun getRevenueChannel(): Int {
        return ChannelConfig.channel()
    }

    override fun getRevenueServiceName(): String {
        return if (isTestEnv()) REVENUE_TEST_SERVICE_NAME else REVENUE_SERVICE_NAME
    }

    override fun getRevenueBroadCastGroup(): Long {
        return if (isTestEnv()) RECHARGE_BY_CHANNEL_BROAD_CAST_TEST_GROUP else RECHARGE_BY_CHANNEL_BROAD_CAST_GROUP
    }

    override fun getThirdWebPayResultUrl(): String {
        return if (isTestEnv()) OFFICE_THIRD_PAY_RESULT_URL_TEST else OFFICE_THIRD_PAY_RESULT_URL

    }

    /**
     * Returns true only in a debug build where the laboratory service is registered and reports
     * the HTTP test environment as open for the current uid. In release builds && stops before the
     * service lookup, so production values are always used.
     */
    private fun isTestEnv(): Boolean {
        return AppContext.isDebugBuild && Axis.getService(ILaboratoryService::class.java)?.isHttpTestEnvOpen(AppContext.AppInfo.uid()) ?: false
    }


}
