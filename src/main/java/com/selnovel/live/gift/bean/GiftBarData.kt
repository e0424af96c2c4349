package com.selnovel.live.gift.bean

/**
 * Gift bar setup of one screen: [sendFrom] tags the gifts its gift dialog sends (2 = live room).
 */
data class GiftBarData(val sendFrom: Int = 2)
