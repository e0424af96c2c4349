/*
 * Groups products from a list result by payment channel and picks the products for the app's
 * channel. groupProducts builds the groups, and selectProducts then returns the Paytm group, all
 * groups flattened, or the Google Play group, depending on the environment.
 */
package com.selnovel.live.gift.product

import com.selnovel.live.gift.bean.PayProducInfo
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.AppContext
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import org.json.JSONObject

object ProductUtil {

    /**
     * 构建请求的 expand 参数
     * <pre>
     * {"groupingMerged": true}
     * </pre>
     */
    fun buildRequestExpand() = JSONObject().run {
        put("groupingMerged", true)
        FrameworkLogger.log("ProductUtil", "buildRequestExpand json = $this")
        toString()
    }

    /**
     * 根据productInfo的payChannel，将product分类
     */
    fun groupProducts(list: ProductListResult?): ArrayList<PayProducInfo> {
        // A null result gives an empty list, never null.
        if (list == null) {
            return arrayListOf()
        }
        val listArray = arrayListOf<PayProducInfo>()
        list.productInfoList.forEach { productInfo ->
            var sameItem: PayProducInfo? = null
            // A linear search keeps the groups in first-seen order; for example, channels A, B, A
            // give the groups [A: p1, p3] and [B: p2].
            for (i in 0 until listArray.size) {
                if (productInfo.resolvePayChannel() == listArray[i].payChannel) {
                    sameItem = listArray[i]
                    break
                }
            }
            // A new group takes its method from its first product, so later products with the same
            // channel join it even if their method differs.
            if (null == sameItem) {
                sameItem = PayProducInfo(
                    arrayListOf(),
                    productInfo.resolvePayChannel(),
                    productInfo.resolvePayMethod(),
                    ""
                )
                listArray.add(sameItem)
            }
            sameItem.list.add(productInfo)
        }
        return listArray
    }

    private fun selectPaytmProducts(productList: ArrayList<PayProducInfo>?): ArrayList<ProductInfo> {
        if (productList.isNullOrEmpty()) {
            return arrayListOf()
        }
        val paytmProductList = productList.filter {
            it.payChannel == PayType.PAYTM_PAY.channel && it.payMethod == PayType.PAYTM_PAY.method
        }
        // Both channel and method must match, and only the first matching group is used.
        return if (paytmProductList.isNotEmpty()) paytmProductList[0].list else arrayListOf()
    }

    private fun selectGooglePlayProducts(productList: ArrayList<PayProducInfo>?): ArrayList<ProductInfo> {
        if (productList.isNullOrEmpty()) {
            return arrayListOf()
        }
        val googlePlayProductList = productList.filter {
            it.payChannel == PayType.GOOGLE_PLAY.channel && it.payMethod == PayType.GOOGLE_PLAY.method
        }
        return if (googlePlayProductList.isNotEmpty()) googlePlayProductList[0].list else arrayListOf()
    }

    private fun flattenProducts(productList: ArrayList<PayProducInfo>?): ArrayList<ProductInfo> {
        if (productList.isNullOrEmpty()) {
            return arrayListOf()
        }
        // Empty groups are skipped, and products keep the group order.
        return arrayListOf<ProductInfo>().also { allProducts ->
            productList.forEach { group ->
                if (group.list.isNotEmpty()) {
                    allProducts.addAll(group.list)
                }
            }
        }
    }

    fun selectProducts(productList: ArrayList<PayProducInfo>?): ArrayList<ProductInfo> {
        return when {
            // Paytm is checked before the all-channels flag, so Paytm wins if both hold; otherwise
            // Google Play is used.
            AppContext.Env.isPaytmChannel() -> selectPaytmProducts(productList)
            AppContext.Env.isAllPayChannels() -> flattenProducts(productList)
            else -> selectGooglePlayProducts(productList)
        }
    }
}
