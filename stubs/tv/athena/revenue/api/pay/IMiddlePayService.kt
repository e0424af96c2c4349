// Stand-in for the athena revenue SDK's pay service: store purchases, web orders, pending purchases and charge notices.
package tv.athena.revenue.api.pay

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams

interface IMiddlePayService {
    enum class ChargeSource { PRIZE_WHEEL, CHARGE_PAGE, CHARGE_DIALOG }

    enum class SubscriptType { NORMAL_CHARGE }

    fun addPayListener(listener: IAppPayServiceListener)
    fun removePayListener(listener: IAppPayServiceListener)
    fun isSupported(activity: Activity, payType: PayType): Boolean

    fun payWithProductInfo(activity: Activity, payType: PayType, uid: Long, token: String, info: ProductInfo, channelId: Int, currencyType: Int,
                           subscriptType: SubscriptType, source: ChargeSource, payload: String, thirdPartFlag: String?, callback: IPayCallback<String>)

    fun orderWithProductInfo(activity: Activity, payType: PayType, uid: Long, token: String, info: ProductInfo, channelId: Int, currencyType: Int,
                             subscriptType: SubscriptType, source: ChargeSource, returnUrl: String, payMethod: String, thirdPartFlag: String?,
                             callback: IPayCallback<PayOrderResult?>)

    fun hasHangPayJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>)
    fun hasHangSubscribeJobs(activity: Activity, payType: PayType, callback: IResult<List<PurchaseInfo>>)
    fun hasHangPayJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>)
    fun hasHangSubscribeJob(activity: Activity, payType: PayType, callback: IResult<PurchaseInfo>)
    fun doHangJob(activity: Activity, params: ReportPurchaseReqParams, payType: PayType, callback: IResult<String>)
    fun queryProductList(channelId: Int, expand: String, callback: IResult<ProductListResult>)
}
