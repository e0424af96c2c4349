package com.selnovel.live.gift.event

/**
 * Sent on every charge success; [serialId] names the prize-wheel draw the charge redeems, if any.
 */
data class PrizeWheelChargeEvent(val serialId: String?)
