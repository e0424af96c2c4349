package com.dorvarex.callme.framework.bean

import androidx.annotation.Keep

/**
 *
 * Description : 通话状态事件
 * Class name : CallStateEvent
 *
 */
@Keep
data class CallStateEvent(var isAccept: Boolean, val notAcceptType: Int)
