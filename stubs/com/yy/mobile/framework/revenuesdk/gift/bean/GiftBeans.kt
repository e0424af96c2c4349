// Stand-in for the revenue SDK's gift beans: a gift of the catalogue and a gift broadcast.
package com.yy.mobile.framework.revenuesdk.gift.bean

class GiftInfo(var propsId: Int = 0, var pricingList: List<Pricing> = emptyList(), var name: String = "", var iconUrl: String = "") {
    class Pricing(var currencyAmount: Long = 0)
}

class GiftBroInfo(var giftComboInfo: ComboInfo = ComboInfo(), var expend: String = "", var propsId: Int = 0, var propsName: String = "",
                  var count: Int = 1, var senderNick: String = "") {
    class ComboInfo(var isFinishCombo: Boolean = true)
}
