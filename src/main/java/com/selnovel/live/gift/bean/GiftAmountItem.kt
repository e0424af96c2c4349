package com.selnovel.live.gift.bean

/**
 * How many of one gift a user received.
 */
data class GiftAmountItem(val count: Int, val propsId: Int, val iconUrl: String)
