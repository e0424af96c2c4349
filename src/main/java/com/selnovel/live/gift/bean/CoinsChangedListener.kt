/*
 * Callback that receives the new coin balance after a change.
 */
package com.selnovel.live.gift.bean

interface CoinsChangedListener {
    fun onChanged(coinsBalance: Long)
}
