package com.dorvarex.callme.framework.bean

import androidx.annotation.Keep

/**
 * Description : 单点消息协议体
 * Class name : UnicastRequest
 */
@Keep
class UnicastRequest {

    /**
     * 指令类型
     */
    val type: String? = null

    /**
     * 消息发送者的uid
     */
    val fromUid: Long? = null

    /**
     * 消息接收者的uid
     */
    val recvUid: Long? = null

    /**
     * json字段:{}
     */
    private val extend: String? = null

    /**
     * Needed because extend is private; returns the raw JSON text unparsed, possibly null.
     */
    fun getExtend(): String? {
        return extend
    }

}
