// Stand-in for the revenue SDK's pay API: pay types, pay callbacks and the charge listener.
package com.yy.mobile.framework.revenuesdk.payapi

import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

/** [channel] / [method] match ProductInfo.payChannel / payMethod. */
enum class PayType(val channel: String, val method: String) {
    GOOGLE_PLAY("google", "google_play"),
    PAYTM_PAY("paytm", "paytm")
}

interface IPayCallback<T> {
    fun onSuccess(result: T?)
    fun onFail(code: Int, failReason: String?)
    fun onPayStart()
}

interface IAppPayServiceListener {
    fun onAccountDelayMessage(message: AccountDelayMessage)
    fun onConsumeConfirmMessage(message: ConsumeConfirmMessage)
    fun onCurrencyChargeMessage(message: CurrencyChargeMessage)
}
