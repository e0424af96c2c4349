/*
 * Supplies the constants for the revenue service: broadcast group, service name, channel and two
 * pay URLs.
 */
package com.selnovel.live.gift.bean

interface IRevenueConstantHelper {
    /**
     * 扣费业务线广播组
     */
    fun getRevenueBroadCastGroup(): Long
    /**
     * 扣费业务线服务名
     */
    fun getRevenueServiceName(): String
    /**
     * 扣费业务线渠道
     */
    fun getRevenueChannel(): Int

    fun getRegencyPayUrl(): String

    fun getThirdWebPayResultUrl(): String
}
