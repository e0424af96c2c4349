// Stand-in for the athena revenue SDK (billing): answers unpaid and holds no balance, products, purchases or gifts unless a test sets them.
package tv.athena.revenue.api

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadReceiveGiftAmountResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadReceiveGiftAmountParam
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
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

    override fun loadReceiveGiftAmount(param: LoadReceiveGiftAmountParam, callback: IGiftRequestCallback<LoadReceiveGiftAmountResult>) =
        callback.onSuccess(LoadReceiveGiftAmountResult(receivedGifts.toList()))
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

    override fun hasHangPayJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>) = callback.onSuccess(hangPurchases.toList())
    override fun hasHangSubscribeJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>) = callback.onSuccess(hangSubscriptions.toList())
    override fun hasHangPayJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>) = callback.onSuccess(hangPurchases.firstOrNull())
    override fun hasHangSubscribeJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>) = callback.onSuccess(hangSubscriptions.firstOrNull())

    override fun doHangJob(activity: Activity, params: ReportPurchaseReqParams, payType: PayType, callback: IResult<String>) {
        val p = params.purchaseInfo
        if (p != null && (hangPurchases.remove(p) || hangSubscriptions.remove(p))) {
            reported.add(params)
            callback.onSuccess(p.orderId)
        } else {
            callback.onFail(-400, "no such purchase")
        }
    }
}

class `IRevenueService$$AxisBinder` : AxisProvider<IRevenueService> {
    override fun buildAxisPoint(clazz: Class<IRevenueService>): IRevenueService = RevenueService
}
