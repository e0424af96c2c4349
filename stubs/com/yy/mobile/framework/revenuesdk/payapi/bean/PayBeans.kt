// Stand-in for the revenue SDK's pay beans: products, purchases and the charge notices.
package com.yy.mobile.framework.revenuesdk.payapi.bean

class ProductInfo(
    var productId: String = "",
    var payChannel: String = "",
    var payMethod: String = "",
    var expand: String = "",
    var srcAmount: Double = 0.0,
    var srcCurrencySymbol: String = "",
    var destAmount: Long = 0,
    var currencyCode: String = "",
    var otherPrice: Double = 0.0
)

/** An unconsumed store purchase. */
class PurchaseInfo(var orderId: String = "", var productId: String = "")

class AccountDelayMessage

class ConsumeConfirmMessage

/** A currency-charge notice; [expand] is the order's JSON ext. */
class CurrencyChargeMessage(var expand: String = "")
