package com.selnovel.live.gift

import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult

/**
 * A charge's progress on the bus. [status]: 0 started, 1 charged, 2 failed, 3 web order opened,
 * 4 handed to the web page, pending or cancelled.
 */
data class PayResultEvent(
    val status: Int,
    val code: Int = 0,
    val message: String? = null,
    val orderResult: PayOrderResult? = null,
    val serialId: String? = null
)
