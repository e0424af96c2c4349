/*
 * Wraps a caller's load-all callback for IM use. A non-null result is passed through
 * GiftMessageConverter.convertGiftResult before delivery, a null result is delivered as is, and
 * failures are forwarded unchanged.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.product.GiftMessageConverter
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult

internal class LoadAllImCallback(private val callback: IGiftRequestCallback<LoadAllGiftResult>)
    : IGiftRequestCallback<LoadAllGiftResult> {
    override fun onSuccess(result: LoadAllGiftResult?) {
        convertResult(result)
    }

    private fun convertResult(result: LoadAllGiftResult?) {
        // A null result skips conversion but is still reported to the caller as a success.
        if (result == null) {
            callback.onSuccess(result)
        } else {
            callback.onSuccess(GiftMessageConverter.convertGiftResult(result))
        }
    }

    override fun onFail(code: Int, failReason: String?) {
        callback.onFail(code, failReason)
    }
}
