// Stand-in for the revenue SDK's pay results.
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

class PayOrderResult(var orderId: String = "", var payUrl: String = "")

class ProductListResult(var productInfoList: List<ProductInfo> = emptyList())
