package com.dorvarex.callme.framework.bean

import com.google.gson.annotations.SerializedName

/**
 * 后台返回    最外层数据
 */
data class PromotionData(@field:SerializedName("list") val list: List<Promotion>? = null)
