/*
 * Success hands over GiftAmountItem rows of count, propsId and iconUrl, and failure hands over a
 * code and a nullable reason.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.bean.GiftAmountItem

/**
 * Answer of IGiftService.loadReceiveGift: the gifts a user received, with their counts.
 */
interface LoadGiftCallback {
    fun onSuccess(list: List<GiftAmountItem>)

    fun onFail(code: Int, failReason: String?)
}
