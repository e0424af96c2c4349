/*
 * Adapts the SDK's receive-amount result to the module's LoadGiftCallback. It copies each entry's
 * count, props id and icon URL into a GiftAmountItem and forwards failures unchanged.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.LoadGiftCallback
import com.selnovel.live.gift.bean.GiftAmountItem
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadReceiveGiftAmountResult

/**
 * 用于转化实体来满足不同模块需求
 *
 */
internal class LoadReceiveGiftCallback(val callback: LoadGiftCallback)
    : IGiftRequestCallback<LoadReceiveGiftAmountResult?> {
    override fun onSuccess(t: LoadReceiveGiftAmountResult?) {
        convertAmounts(t)
    }

    private fun convertAmounts(result: LoadReceiveGiftAmountResult?) {
        val convertList = ArrayList<GiftAmountItem>()
        // A null result or a null gift list still reports success with an empty list, so callers
        // never receive null.
        result?.giftList?.let {
            for (receiveItem in it) {
                convertList.add(GiftAmountItem(receiveItem.count, receiveItem.propsId, receiveItem.iconUrl))
            }
        }
        callback.onSuccess(convertList)
    }

    override fun onFail(code: Int, failReason: String?) {
        callback.onFail(code, failReason)
    }
}
