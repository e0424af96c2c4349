/*
 * Extension functions that read payment fields of a ProductInfo, using its expand JSON string as a
 * fallback. resolvePayChannel and resolvePayMethod first use the product's own field if it is
 * non-empty, then the expand key, then the Google Play value. resolveSign and
 * resolvePageTemplateId read only expand and return an empty string when the key is missing or
 * parsing fails.
 */
package com.selnovel.live.gift.product

import android.text.TextUtils
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import org.json.JSONObject

/**
 * For example, with payChannel empty and expand {"payChannel":"x"} this returns "x"; with expand
 * {} it returns the Google Play channel.
 */
fun ProductInfo.resolvePayChannel(): String {
    return if (!TextUtils.isEmpty(payChannel)) {
        payChannel
    } else {
        try {
            val json = JSONObject(this.expand)
            if (json.has("payChannel")) {
                json.optString("payChannel")
            } else {
                PayType.GOOGLE_PLAY.channel
            }
        } catch (e: Exception) {
            FrameworkLogger.log("ProductUtil", "getPayChannel this = $expand,error = $e")
            PayType.GOOGLE_PLAY.channel
        }
    }
}

fun ProductInfo.resolvePayMethod(): String {
    return if (!TextUtils.isEmpty(payMethod)) {
        payMethod
    } else {
        try {
            val json = JSONObject(this.expand)
            if (json.has("payMethod")) {
                json.optString("payMethod")
            } else {
                PayType.GOOGLE_PLAY.method
            }
        } catch (e: Exception) {
            FrameworkLogger.log("ProductUtil", "getPayMethod this = $expand,error = $e")
            PayType.GOOGLE_PLAY.method
        }
    }
}

/**
 * Unlike the channel and method resolvers, there is no field to check first and no Google Play
 * default.
 */
fun ProductInfo.resolveSign(): String {
    return try {
        val json = JSONObject(this.expand)
        if (json.has("sign")) {
            json.optString("sign")
        } else {
            ""
        }
    } catch (e: Exception) {
        FrameworkLogger.log("ProductUtil", "getSign this = $expand,error = $e")
        ""
    }
}

fun ProductInfo.resolvePageTemplateId(): String {
    return try {
        val json = JSONObject(this.expand)
        if (json.has("pageTemplateId")) {
            json.optString("pageTemplateId")
        } else {
            ""
        }
    } catch (e: Exception) {
        FrameworkLogger.log("ProductUtil", "getPageTemplateId this = $expand,error = $e")
        ""
    }
}
