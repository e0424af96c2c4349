/*
 * Caches the coins balance and VIP status from the gift service's account query, and tells
 * registered listeners when either one changes. Every refresh goes through refreshCoinsBalance,
 * which answers both values with one query: a charge success on RxBus, a gift consume, a VIP query
 * and the init calls all take that path. The sets hold each listener until its owner unregisters
 * it, and the RxBus subscription lives until onCleared.
 */
package com.selnovel.live.gift.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvarex.callme.framework.event.RechargeSuccessEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.rxbus.RxBus
import com.selnovel.live.gift.PayPrivateResCallback
import com.selnovel.live.gift.QueryVipCallback
import com.selnovel.live.gift.ResHasPayCallback
import com.selnovel.live.gift.bean.CoinsChangedListener
import com.selnovel.live.gift.bean.VipChangedListener
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import java.util.concurrent.CopyOnWriteArraySet
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.IRevenueService

/**
 * The user's account as the revenue SDK last answered it: coins balance and VIP status, with
 * their listeners. A charge success refreshes both.
 */
class MyWalletViewModel : ViewModel() {
    /**
     * 0 and false until the first successful query.
     */
    private var balance = 0L
    private var vip = false
    /**
     * The set ignores duplicate registrations, and copy-on-write iteration stays valid if a
     * listener unregisters while it is being notified.
     */
    private val coinsListeners = CopyOnWriteArraySet<CoinsChangedListener>()
    private val vipListeners = CopyOnWriteArraySet<VipChangedListener>()
    /**
     * Subscribed when the view model is built, so every RechargeSuccessEvent re-reads the account.
     */
    private val chargeSubscription = RxBus.getDefault().toObservable(RechargeSuccessEvent::class.java)
        .subscribe { refreshCoinsBalance(null) }

    private fun giftService() = ServiceLocator.getService(IRevenueService::class.java)?.middleRevenue?.giftService

    fun getCoinsBalance() = balance

    /**
     * Uses the cached balance, so 100 against a target of 100 counts as enough.
     */
    fun isCoinsEnough(target: Long) = balance >= target

    fun isVip() = vip

    fun registerCoinsChangedListener(listener: CoinsChangedListener) = coinsListeners.add(listener)

    fun unRegisterCoinsChangedListener(listener: CoinsChangedListener) = coinsListeners.remove(listener)

    fun registerVipChangedListener(listener: VipChangedListener) = vipListeners.add(listener)

    fun unRegisterVipChangedListener(listener: VipChangedListener) = vipListeners.remove(listener)

    /** Asks the account, keeps balance and VIP status, tells the listeners of a change, then answers [callback]. */
    fun refreshCoinsBalance(callback: IGiftRequestCallback<ToInfoResult>?) {
        giftService()?.queryToInfo(object : IGiftRequestCallback<ToInfoResult> {
            override fun onSuccess(result: ToInfoResult?) {
                // Listeners hear only real changes: with 50 cached, an answer of 50 calls no one,
                // while 80 calls each listener with 80. A null result changes nothing but still
                // reaches the callback.
                if (result != null && result.balance != balance) {
                    balance = result.balance
                    coinsListeners.forEach { it.onChanged(balance) }
                }
                if (result != null && result.vip != vip) {
                    vip = result.vip
                    vipListeners.forEach { it.onChanged(vip) }
                }
                callback?.onSuccess(result)
            }

            // On failure the cached values stay as they were.
            override fun onFail(code: Int, failReason: String?) {
                FrameworkLogger.info("MyWalletViewModel", "queryToInfo onFail code=$code, failReason=$failReason")
                callback?.onFail(code, failReason)
            }
        })
    }

    fun updateCoinsBalanceConsume() = refreshCoinsBalance(null)

    fun initWalletInfo() = refreshCoinsBalance(null)

    /**
     * Both outcomes answer the cached status, so a failed query reports the last known value.
     */
    fun queryVipStatus(callback: QueryVipCallback?) = refreshCoinsBalance(object : IGiftRequestCallback<ToInfoResult> {
        override fun onSuccess(result: ToInfoResult?) {
            callback?.onResult(vip)
        }

        override fun onFail(code: Int, failReason: String?) {
            callback?.onResult(vip)
        }
    })

    fun updateVipStatus() = queryVipStatus(null)

    fun initWalletStatus() = updateVipStatus()

    /** A failed query counts as not paid. */
    fun getUserIsPayRes(resId: String, callback: ResHasPayCallback) {
        giftService()?.queryResPaid(resId, object : IResult<Boolean> {
            // A null answer counts as not paid.
            override fun onSuccess(result: Boolean?) = callback.onResult(result == true)

            override fun onFail(code: Int, failReason: String?) = callback.onResult(false)
        })
    }

    /** Pays [resId] of [ownerUid] with coins; a success re-reads the balance. */
    fun payPrivateRes(resId: String, callback: PayPrivateResCallback, ownerUid: Long, fromWhere: Int) {
        FrameworkLogger.info("MyWalletViewModel", "payPrivateRes resId=$resId, ownerUid=$ownerUid, fromWhere=$fromWhere")
        giftService()?.payRes(resId, ownerUid, object : IResult<String> {
            // The payment's result string is never read; only the balance refresh and the callback
            // follow.
            override fun onSuccess(result: String?) {
                updateCoinsBalanceConsume()
                callback.onSuccess()
            }

            override fun onFail(code: Int, failReason: String?) = callback.onFail(code, failReason)
        })
    }

    override fun onCleared() {
        chargeSubscription.dispose()
    }
}
