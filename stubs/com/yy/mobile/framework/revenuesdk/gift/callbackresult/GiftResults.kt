// Stand-in for the revenue SDK's gift request results.
package com.yy.mobile.framework.revenuesdk.gift.callbackresult

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo

class LoadAllGiftResult(var giftInfoList: List<GiftInfo> = emptyList())

class SendGiftResult

/** The user's account: coins balance and VIP status. */
class ToInfoResult(var balance: Long = 0L, var vip: Boolean = false)

class LoadReceiveGiftAmountResult(var giftList: List<ReceiveGift>? = null) {
    class ReceiveGift(var count: Int = 0, var propsId: Int = 0, var iconUrl: String = "")
}
