/*
 * Asks the revenue SDK's pay service for a channel's products and hands them to a Kotlin callback.
 * On success ProductUtil groups the reply and then selects from it; in every other case the
 * callback gets an empty list.
 */
package com.selnovel.live.gift.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.selnovel.live.gift.product.ProductUtil
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.IRevenueService

class ProductViewModel : ViewModel() {

    /** The channel's products for this build's pay channel; a failed query answers an empty list. */
    fun loadProducts(channelId: Int, callback: (List<ProductInfo>) -> Unit) {
        // Any link of this chain may be null. In that case the callback gets an empty list at
        // once, and no query is sent.
        val payService = ServiceLocator.getService(IRevenueService::class.java)?.middleRevenue?.middlePayService
            ?: return callback(emptyList())
        payService.queryProductList(channelId, ProductUtil.buildRequestExpand(), object : IResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult?) = callback(ProductUtil.selectProducts(ProductUtil.groupProducts(result)))

            // A failed query is logged and answers an empty list, so callers only ever see a list
            // and never the failure code.
            override fun onFail(code: Int, failReason: String?) {
                FrameworkLogger.info("ProductViewModel", "queryProductList onFail code=$code, failReason=$failReason")
                callback(emptyList())
            }
        })
    }
}
