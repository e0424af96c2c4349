/*
 * Fetches the H5 pay configuration over the message channel and opens the agency pay web page for
 * a product. h5PayConfig is a Maybe whose creation block sends a fresh request for each
 * subscriber. A success with code 0 parses the data JSON, caches it and emits it, while any
 * failure is logged and completes empty, so subscribers never see an error. jumpWeb builds the
 * page URL from the revenue constant helper's pay URL and hands it to the web view service.
 */
package com.selnovel.live.gift.impl

import android.app.Activity
import android.net.Uri
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.callme.webview.api.IWebViewService
import com.google.gson.Gson
import com.selnovel.live.gift.IH5BankPayService
import com.selnovel.live.gift.bean.H5PayConfigBean
import com.selnovel.live.gift.bean.IRevenueConstantHelper
import com.selnovel.live.gift.product.resolvePageTemplateId
import com.selnovel.live.gift.product.resolveSign
import com.selnovel.service.channel.MessageChannel
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import io.reactivex.Maybe
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

@ServiceRegister(serviceInterface = IH5BankPayService::class)
class H5BankPayServiceImpl : IH5BankPayService {

    /**
     * Null until a subscription to h5PayConfig succeeds; each later success replaces it.
     */
    override var h5PayConfigBean: H5PayConfigBean? = null
        private set

    override val h5PayConfig: Maybe<H5PayConfigBean>
        get() = Maybe.create { emitter ->
            MessageChannel.send("callme_pay", "getH5PayConfig", "{}", object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                override fun get() = CommonPbConfig.CommonResponse()

                override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                    // A nonzero response code is routed through the failure path, so it completes
                    // empty just like a transport failure.
                    if (response.message.code != 0) return onMessageFail(ServiceFailResult(response.message.code), null)
                    // A null parse result becomes a default bean, so a success always emits a
                    // value.
                    val bean = Gson().fromJson(response.message.data, H5PayConfigBean::class.java) ?: H5PayConfigBean()
                    h5PayConfigBean = bean
                    emitter.onSuccess(bean)
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    FrameworkLogger.info("H5BankPayService", "getH5PayConfig fail ${errorCode.resultCode}, $e")
                    emitter.onComplete()
                }
            }, "", emptyMap(), true)
        }

    /** Opens the agency pay page for [productInfo] in the web page screen. */
    override fun jumpWeb(activity: Activity, productInfo: ProductInfo) {
        val payUrl = ServiceLocator.getService(IRevenueConstantHelper::class.java)?.getRegencyPayUrl() ?: return
        // The Uri builder URL-encodes each value and appends it after any query the base URL
        // already has.
        val url = Uri.parse(payUrl).buildUpon()
            .appendQueryParameter("uid", AuthInfo.getUid().toString())
            .appendQueryParameter("productId", productInfo.productId)
            .appendQueryParameter("sign", productInfo.resolveSign())
            .appendQueryParameter("pageTemplateId", productInfo.resolvePageTemplateId())
            .build().toString()
        ServiceLocator.getService(IWebViewService::class.java)?.toJsSupportedWebViewHomePage(activity, url, null, true)
    }
}
