/*
 * Pay configuration data read by Gson, where the JSON key "show" fills isShowEntrance.
 */
package com.selnovel.live.gift.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The defaults leave the entrance hidden and every flag off. Each duration and count starts at its
 * type's maximum value, and jumpType starts at 1.
 */
@Keep
data class H5PayConfigBean(
    @SerializedName("show")
    var isShowEntrance: Boolean = false,
    var paidMatchDurationSeconds: Long = Long.MAX_VALUE, // 付费匹配主播通话时长，单位秒
    var freeMatchDurationSeconds: Long = Long.MAX_VALUE, // 免费匹配主播通话时长，单位秒
    var privateDurationSeconds: Long = Long.MAX_VALUE, // 私聊主播通话时长，单位秒
    var lackOfBalanceCountdown: Boolean = false, // 余额不足时弹出倒计时
    var payCancelTimes: Int = Int.MAX_VALUE, // 充值取消次数
    var payFailedTimes: Int = Int.MAX_VALUE, // 充值失败次数
    var liveCamPay: Boolean = false, // 付费直播间
    var privateInvitePay: Boolean = false, // 邀请私聊
    var showOnChargePage: Boolean = false, //是否在充值页显示
    var jumpType: Int = 1, //充值跳转H5样式
)
