/*
 * Holds one read-only, nullable message string that starts as null.
 */
package com.dorvarex.callme.framework.bean

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
class ToastUnicastRequest {

    /**
     * 消息体
     */
    val msg: String? = null
}
