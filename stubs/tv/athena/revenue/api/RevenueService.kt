// Stand-in for the athena revenue SDK (billing): answers unpaid and holds no balance, products, purchases or gifts unless a test sets them.
package tv.athena.revenue.api

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadReceiveGiftAmountResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadReceiveGiftAmountParam
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.core.axis.AxisProvider
import tv.athena.revenue.api.gift.IMiddleGiftService
import tv.athena.revenue.api.pay.IMiddlePayService

object RevenueService : IRevenueService, IMiddleRevenue, IMiddleGiftService {
    var config: MiddleRevenueConfig? = null
    var countryCode = ""

    /** Received gifts a test sets; empty by default. */
    val receivedGifts = CopyOnWriteArrayList<LoadReceiveGiftAmountResult.ReceiveGift>()

    /** Gift catalogue and coin balance a test sets; a send costing more than the balance fails. */
    val gifts = CopyOnWriteArrayList<GiftInfo>()
    @Volatile var balance = 0L
    @Volatile var vip = false
    /** Private resource prices a test sets; only a priced resource the balance covers can be paid. */
    val resPrices = java.util.concurrent.ConcurrentHashMap<String, Long>()
    val paidRes: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Each gift sent, as channelId, sendFrom, toUid, propsId, count. */
    val sentGifts = CopyOnWriteArrayList<List<Any>>()

    override fun initRevenue(config: MiddleRevenueConfig) {
        this.config = config
        countryCode = config.countryCode
    }

    override fun updateMiddleRevenueConfig(appId: Int, uid: Long, countryCode: String) {
        this.countryCode = countryCode
    }

    override fun getMiddleRevenue(): IMiddleRevenue = this
    override fun getMiddlePayService(): IMiddlePayService = MiddlePayService
    override fun getGiftService(): IMiddleGiftService = this

    override fun queryToInfo(callback: IGiftRequestCallback<ToInfoResult>) = callback.onSuccess(ToInfoResult(balance, vip))

    override fun queryResPaid(resId: String, callback: IResult<Boolean>) = callback.onSuccess(resId in paidRes)

    override fun payRes(resId: String, ownerUid: Long, callback: IResult<String>) {
        val price = resPrices[resId]
        if (price == null || price > balance) return callback.onFail(MiddlePayService.UNPAID, "unpaid")
        balance -= price
        paidRes.add(resId)
        callback.onSuccess(resId)
    }

    override fun loadReceiveGiftAmount(param: LoadReceiveGiftAmountParam, callback: IGiftRequestCallback<LoadReceiveGiftAmountResult>) =
        callback.onSuccess(LoadReceiveGiftAmountResult(receivedGifts.toList()))

    override fun loadAllGift(appId: Int, channelId: Int, callback: IGiftRequestCallback<LoadAllGiftResult>) =
        callback.onSuccess(LoadAllGiftResult(gifts.toList()))

    override fun sendGift(appId: Int, channelId: Int, toUid: Long, propsId: Int, count: Int, sendFrom: Int, callback: IGiftRequestCallback<SendGiftResult>) {
        val gift = gifts.find { it.propsId == propsId } ?: return callback.onFail(NO_SUCH_GIFT, "no such gift")
        val cost = (gift.pricingList.firstOrNull()?.currencyAmount ?: 0L) * count
        if (cost > balance) return callback.onFail(NOT_ENOUGH_COINS, "not enough coins")
        balance -= cost
        sentGifts.add(listOf(channelId, sendFrom, toUid, propsId, count))
        callback.onSuccess(SendGiftResult())
    }

    const val NO_SUCH_GIFT = -404
    const val NOT_ENOUGH_COINS = -500
}

object MiddlePayService : IMiddlePayService {
    const val UNPAID = -1

    val listeners = CopyOnWriteArrayList<IAppPayServiceListener>()
    var supported = true
    /** A store purchase / web order succeeds only when a test sets these. */
    var payResult: String? = null
    var orderResult: PayOrderResult? = null
    /** Unconsumed purchases a test sets; doHangJob reports (and consumes) one. */
    val hangPurchases = CopyOnWriteArrayList<PurchaseInfo>()
    val hangSubscriptions = CopyOnWriteArrayList<PurchaseInfo>()
    /** Set by a test: the pending-purchase list queries fail with this code. */
    @Volatile var hangQueryFailCode: Int? = null
    /** Products per channel a test sets; none by default. */
    val products = java.util.concurrent.ConcurrentHashMap<Int, List<ProductInfo>>()
    val reported = CopyOnWriteArrayList<ReportPurchaseReqParams>()

    /** Delivers a currency-charge notice to the pay listeners, as the server does after a charge. */
    fun deliverCharge(message: CurrencyChargeMessage) = listeners.forEach { it.onCurrencyChargeMessage(message) }

    override fun addPayListener(listener: IAppPayServiceListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removePayListener(listener: IAppPayServiceListener) {
        listeners.remove(listener)
    }

    override fun isSupported(activity: Activity, payType: PayType) = supported

    override fun payWithProductInfo(activity: Activity, payType: PayType, uid: Long, token: String, info: ProductInfo, channelId: Int, currencyType: Int,
                                    subscriptType: IMiddlePayService.SubscriptType, source: IMiddlePayService.ChargeSource, payload: String,
                                    thirdPartFlag: String?, callback: IPayCallback<String>) {
        callback.onPayStart()
        payResult?.let { callback.onSuccess(it) } ?: callback.onFail(UNPAID, "unpaid")
    }

    override fun orderWithProductInfo(activity: Activity, payType: PayType, uid: Long, token: String, info: ProductInfo, channelId: Int, currencyType: Int,
                                      subscriptType: IMiddlePayService.SubscriptType, source: IMiddlePayService.ChargeSource, returnUrl: String,
                                      payMethod: String, thirdPartFlag: String?, callback: IPayCallback<PayOrderResult?>) {
        callback.onPayStart()
        orderResult?.let { callback.onSuccess(it) } ?: callback.onFail(UNPAID, "unpaid")
    }

    override fun hasHangPayJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>) = hangQueryFailCode?.let { callback.onFail(it, "query failed") } ?: callback.onSuccess(hangPurchases.toList())
    override fun hasHangSubscribeJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>) = hangQueryFailCode?.let { callback.onFail(it, "query failed") } ?: callback.onSuccess(hangSubscriptions.toList())
    override fun hasHangPayJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>) = hangQueryFailCode?.let { callback.onFail(it, "query failed") } ?: callback.onSuccess(hangPurchases.firstOrNull())
    override fun hasHangSubscribeJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>) = hangQueryFailCode?.let { callback.onFail(it, "query failed") } ?: callback.onSuccess(hangSubscriptions.firstOrNull())

    override fun doHangJob(activity: Activity, params: ReportPurchaseReqParams, payType: PayType, callback: IResult<String>) {
        val p = params.purchaseInfo
        if (p != null && (hangPurchases.remove(p) || hangSubscriptions.remove(p))) {
            reported.add(params)
            callback.onSuccess(p.orderId)
        } else {
            callback.onFail(-400, "no such purchase")
        }
    }

    override fun queryProductList(channelId: Int, expand: String, callback: IResult<ProductListResult>) =
        callback.onSuccess(ProductListResult(products[channelId].orEmpty()))
}

class `IRevenueService$$AxisBinder` : AxisProvider<IRevenueService> {
    override fun buildAxisPoint(clazz: Class<IRevenueService>): IRevenueService = RevenueService
}
