/*
 * Parameters for a charge: channel id and product id.
 */
package com.selnovel.live.gift.bean

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
data class ChargeParam(
    val channelId: Int, val productId: String
)
