/*
 * Holds balance message fields that all start as null; only orderId and price can be read outside
 * the class.
 */
package com.dorvarex.callme.framework.bean

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
class BalanceUnicastRequest {

    val orderId: String? = null

    /**
     * 余额数
     */
    private val balance: Int? = null

    /**
     * 充值档位
     */
    private val period: Int? = null

    private val sid: Long? = null

    private val uid: Long? = null

    val price: Int? = null
}
