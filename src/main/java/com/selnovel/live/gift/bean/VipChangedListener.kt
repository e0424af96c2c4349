/*
 * Callers add it with WalletApi.registerVipChangedListener and remove it with
 * unRegisterVipChangedListener.
 */
package com.selnovel.live.gift.bean

/**
 * Called with the new VIP status whenever it changes.
 */
interface VipChangedListener {
    fun onChanged(isVip: Boolean)
}
