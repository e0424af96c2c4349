package com.dorvarex.callme.framework.bean

import com.google.gson.annotations.SerializedName

/**
 * 广告位置的具体的信息
 */
data class Promotion(@field:SerializedName("id") private val id: Int = 0,
                     @field:SerializedName("position") val position: String = "",
                     @field:SerializedName("link") val link: String = "",
                     @field:SerializedName("picUrl") val picUrl: String = "")
