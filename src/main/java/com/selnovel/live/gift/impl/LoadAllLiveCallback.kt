/*
 * Wraps a caller's load-all callback for live use. Unlike the IM wrapper, whether a non-null
 * result is converted depends on GiftMessageConverter.shouldKeepOriginal. Null results and
 * failures are passed through untouched.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.product.GiftMessageConverter
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult

internal class LoadAllLiveCallback(private val callback: IGiftRequestCallback<LoadAllGiftResult>)
    : IGiftRequestCallback<LoadAllGiftResult> {
    override fun onSuccess(result: LoadAllGiftResult?) {
        convertResult(result)
    }

    private fun convertResult(result: LoadAllGiftResult?) {
        if (result == null) {
            callback.onSuccess(result)
        } else {
            // When shouldKeepOriginal is true, the caller receives the SDK's result object itself;
            // otherwise it receives the converted result.
            if (GiftMessageConverter.shouldKeepOriginal()) {
                callback.onSuccess(result)
            } else {
                callback.onSuccess(GiftMessageConverter.convertGiftResult(result))
            }
        }
    }

    override fun onFail(code: Int, failReason: String?) {
        callback.onFail(code, failReason)
    }
}
