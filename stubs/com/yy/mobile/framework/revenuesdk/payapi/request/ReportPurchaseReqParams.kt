// Stand-in for the revenue SDK's report-purchase request (setter-style).
package com.yy.mobile.framework.revenuesdk.payapi.request

import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

class ReportPurchaseReqParams {
    val values = HashMap<String, Any>()
    val purchaseInfo: PurchaseInfo? get() = values["purchaseInfo"] as PurchaseInfo?

    fun setUid(v: Long) { values["uid"] = v }
    fun setToken(v: String) { values["token"] = v }
    fun setAppId(v: Int) { values["appId"] = v }
    fun setSid(v: Long) { values["sid"] = v }
    fun setUsedChannel(v: Int) { values["usedChannel"] = v }
    fun setCurrencyType(v: Int) { values["currencyType"] = v }
    fun setClientVersion(v: String) { values["clientVersion"] = v }
    fun setPurchaseInfo(v: PurchaseInfo) { values["purchaseInfo"] = v }
}
