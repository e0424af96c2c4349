package com.dorvarex.hostclient.wheel

import java.io.Serializable

/**
 * One prize on the wheel. [type] is "chargeSend", "chargeDiscount", "vip" or "none"; the charge
 * types name the product ([productId] on pay channel [channelId]) the prize applies to.
 */
class WheelPrizesBean(
    val awardId: Long = 0,
    val awardName: String? = null,
    val awardImg: String? = null,
    val type: String = "",
    val productId: String? = null,
    val channelId: Int = 0
) : Serializable
