/*
 * Wraps the revenue SDK gift service, which is found through ServiceLocator on each call, to load
 * the gift catalogue and send gifts. loadAllGift keeps the last non-null catalogue in gifts before
 * passing the result on. getGiftInfo and getGiftIcon read that copy, so they return null until a
 * load has succeeded. sendGift refreshes the wallet's coins balance after a success unless told
 * not to.
 */
package com.selnovel.live.gift.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.selnovel.live.gift.R
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.User
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.IRevenueService

/**
 * The revenue SDK's gift service, with the last loaded catalogue kept for look-ups by id.
 */
open class GiftProxyViewModel : ViewModel() {
    /**
     * Replaced only by a successful, non-null load; a failed load keeps the previous list.
     */
    private var gifts: List<GiftInfo> = emptyList()

    private fun giftService() = ServiceLocator.getService(IRevenueService::class.java)?.getMiddleRevenue()?.getGiftService()

    fun loadAllGift(callback: IGiftRequestCallback<LoadAllGiftResult>?) {
        giftService()?.loadAllGift(APP_ID, ChannelConfig.channelId(), object : IGiftRequestCallback<LoadAllGiftResult> {
            override fun onSuccess(result: LoadAllGiftResult?) {
                result?.let { gifts = it.giftInfoList }
                callback?.onSuccess(result)
            }

            override fun onFail(code: Int, failReason: String?) {
                callback?.onFail(code, failReason)
            }
        })
    }

    fun sendGift(toUser: User, giftInfo: GiftInfo?, callback: IGiftRequestCallback<SendGiftResult>?, channel: Int, sendFrom: Int, count: Int = 1,
                 refreshBalance: Boolean = true) {
        // A null gift fails at once with NO_GIFT and never reaches the service.
        if (giftInfo == null) {
            callback?.onFail(NO_GIFT, "no gift")
            return
        }
        giftService()?.sendGift(APP_ID, channel, toUser.uid, giftInfo.propsId, count, sendFrom, object : IGiftRequestCallback<SendGiftResult> {
            override fun onSuccess(result: SendGiftResult?) {
                // The balance refresh is requested before the caller hears of the success.
                if (refreshBalance) {
                    ServiceLocator.getService(WalletApi::class.java)?.updateCoinsBalanceConsume()
                }
                callback?.onSuccess(result)
            }

            override fun onFail(code: Int, failReason: String?) {
                callback?.onFail(code, failReason)
            }
        })
    }

    /**
     * The first gift with the id; null for an unknown id or an empty catalogue.
     */
    fun getGiftInfo(giftId: Int): GiftInfo? = gifts.find { it.propsId == giftId }

    fun getGiftIcon(giftId: Int): String? = getGiftInfo(giftId)?.iconUrl

    /**
     * Fills the catalogue with no caller waiting on the result.
     */
    fun preLoadAll() = loadAllGift(null)

    /** The wallet's recharge dialog, telling the [currency] coins a gift needs. */
    fun showBottomChargeCoinsDialog(activity: FragmentActivity, currency: Long, from: Int) {
        // The recharge dialog gets the needed-coins text, with 0L and null in the other two
        // places.
        ServiceLocator.getService(WalletApi::class.java)
            ?.showRechargeCoinsDialog(activity.supportFragmentManager, from, 0L, null, activity.getString(R.string.gift_coins_needed, currency))
    }

    companion object {
        private const val APP_ID = 2001
        private const val NO_GIFT = -1
    }
}
