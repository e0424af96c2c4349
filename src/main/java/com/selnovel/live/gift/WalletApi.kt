/*
 * Callers read the coins balance and VIP flag directly with getCoinsBalance, isCoinsEnough and
 * isVip, or refresh them with refreshCoinsBalance, updateVipStatus and queryVipStatus. Changes
 * reach the registered listeners, and each registration must be undone with the matching
 * unRegister call. Private resources are checked with getUserIsPayRes and bought with
 * payPrivateRes. Charging goes through dialogs and pages, or directly through rechargeCoins, which
 * reports to a CoinsChargeListener.
 */
package com.selnovel.live.gift

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.selnovel.live.gift.bean.ChargeParam
import com.selnovel.live.gift.bean.CoinsChangedListener
import com.selnovel.live.gift.bean.VipChangedListener
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * The wallet: coins balance, VIP status, paid private resources and every way to recharge.
 */
interface WalletApi {
    fun getUserIsPayRes(resId: String, callback: ResHasPayCallback)
    fun payPrivateRes(resId: String, callback: PayPrivateResCallback, ownerUid: Long, fromWhere: Int)
    fun updateCoinsBalanceConsume()
    fun toGetCoinsActivity(act: Context, fromWhere: Int)
    fun getCoinsBalance(): Long
    fun refreshCoinsBalance(callback: IGiftRequestCallback<ToInfoResult>?)
    fun isCoinsEnough(target: Long): Boolean
    fun registerCoinsChangedListener(listener: CoinsChangedListener)
    fun unRegisterCoinsChangedListener(listener: CoinsChangedListener)
    fun registerVipChangedListener(listener: VipChangedListener)
    fun unRegisterVipChangedListener(listener: VipChangedListener)
    fun updateVipStatus()
    fun isVip(): Boolean
    fun queryVipStatus(callbackQuery: QueryVipCallback?)
    /**
     * The live fragment calls this with the amount from onCoinsNotEnough and its FROM_LIVE source.
     */
    fun showBottomChargeCoinsDialog(activity: FragmentActivity?, currency: Long, from: Int)
    fun toVipPage(context: Context, from: Int)
    fun showRechargeCoinsDialog(fm: FragmentManager, from: Int, anchorPrice: Long, coinsChargeListener: CoinsChargeListener?, coinsDesc: String?)
    fun initWalletInfo()
    fun checkHangPayJob(activity: Activity)

    /** [callback] gets 1 when nothing is pending, 0 when the pending purchase was reported, -1 on failure. */
    fun checkHangPayJobWithOutTryAgain(activity: Activity, callback: ((Int) -> Unit)?)
    fun checkHangSubscribeJobWithOutTryAgain(activity: Activity, callback: ((Int) -> Unit)?)
    /**
     * One overload charges from a ChargeParam, the other from a ProductInfo with a channel id and
     * prizeWheelSerialId.
     */
    fun rechargeCoins(activity: FragmentActivity?, param: ChargeParam, chargeSource: IMiddlePayService.ChargeSource, coinsChargeListener: CoinsChargeListener?)
    fun rechargeCoins(activity: FragmentActivity?, info: ProductInfo, channelId: Int, prizeWheelSerialId: String, chargeSource: IMiddlePayService.ChargeSource, coinsChargeListener: CoinsChargeListener?)
    fun loadChargeBeanByChannelId(activity: FragmentActivity?, param: ChargeParam, callback: ((ProductInfo?) -> Unit)?)
}

/**
 * The outcome of a recharge: the charge UI was dismissed, the payment failed with a code and
 * reason, or it succeeded.
 */
interface CoinsChargeListener {
    fun onDisMiss()
    fun onPayFail(code: Int, failReason: String?)
    fun onPaySuccess()
}

/**
 * Answer of payPrivateRes.
 */
interface PayPrivateResCallback {
    fun onSuccess()
    fun onFail(code: Int, failReason: String?)
}

/** [hasPay] is false also when the query failed. */
interface ResHasPayCallback {
    fun onResult(hasPay: Boolean)
}

/**
 * Answer of queryVipStatus.
 */
interface QueryVipCallback {
    fun onResult(isVip: Boolean)
}
