/*
 * Reads the source web order id from the expand JSON of a revenue SDK charge message.
 */
package com.selnovel.live.gift.product

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import org.json.JSONException
import org.json.JSONObject

object ChargeMessageHelper {
    /** The web order a charge message pays for, from its expand JSON; "" when it names none. */
    fun getSourceOrderIdFromExt(message: CurrencyChargeMessage): String = try {
        // optString gives "" for a missing key, the same as the parse-failure result.
        JSONObject(message.expand).optString("sourceOrderId")
    } catch (e: JSONException) {
        ""
    }
}
