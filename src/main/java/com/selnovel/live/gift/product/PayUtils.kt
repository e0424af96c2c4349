/*
 * Builds the prize-wheel order parameters and the third-party flag string for a charge, and shows
 * the pay failure toast. The two builders chain: an empty serial id gives an empty map and so a
 * flag of "", while s1 gives {"prizeWheelSerialId":"s1"}.
 */
package com.selnovel.live.gift.product

import android.app.Activity
import com.selnovel.live.gift.R
import org.json.JSONObject
import tv.athena.util.toast.ToastUtil

object PayUtils {
    /** The prize-wheel draw a charge redeems, as order parameters; none without a draw. */
    fun getPrizeWheelUrlParams(prizeWheelSerialId: String): Map<String, String> =
        if (prizeWheelSerialId.isEmpty()) emptyMap() else mapOf("prizeWheelSerialId" to prizeWheelSerialId)

    /** The order's third-party flag: its parameters as JSON, "" when there are none. */
    fun getThirdPartFlag(params: Map<String, String>): String = if (params.isEmpty()) "" else JSONObject(params).toString()

    fun showErrorToast(activity: Activity, code: Int) {
        ToastUtil.show(activity.getString(R.string.pay_fail_tip, code))
    }
}
