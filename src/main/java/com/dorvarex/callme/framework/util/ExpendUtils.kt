/*
 * Pulls one optional field out of a charge message's expand JSON, treating malformed JSON as
 * absent.
 */
package com.dorvarex.callme.framework.util

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import org.json.JSONException
import org.json.JSONObject

object ExpendUtils {
    /** The "prizeWheelSerialId" in the charge's expand JSON; null when absent. */
    fun getPrizeWheelSerialIdFromExpend(message: CurrencyChargeMessage): String? = try {
        // optString yields "" for a missing key, so missing and empty values both give null.
        JSONObject(message.expand).optString("prizeWheelSerialId").ifEmpty { null }
    } catch (e: JSONException) {
        null
    }
}
