/*
 * Helpers shared by the coins page, the VIP page and the quick recharge dialog: starting a page
 * with its source, drawing products as buttons, and picking and labelling coins products.
 */
package com.selnovel.live.gift.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import com.selnovel.live.gift.R
import com.selnovel.live.gift.impl.ProductBeanFactory
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

internal const val KEY_FROM = "from"

internal fun startPage(context: Context, page: Class<out Activity>, from: Int) {
    val intent = Intent(context, page).putExtra(KEY_FROM, from)
    // Android will not start an activity from a non-activity context unless it runs in a new task.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Lists [items] in [container] as buttons; a click hands the item to [onClick]. */
internal fun <T> showProducts(container: ViewGroup, items: List<T>, label: (T) -> String, onClick: (T) -> Unit) {
    // Clearing first makes a repeated call replace the buttons rather than add to them.
    container.removeAllViews()
    items.forEach { item ->
        container.addView(Button(container.context).apply {
            text = label(item)
            setOnClickListener { onClick(item) }
        })
    }
}

/** Coins products are the ones that give coins. */
internal fun coinsProducts(list: List<ProductInfo>) = list.filter { it.destAmount > 0 }

/** "amount coins · price" in the user's country's currency. */
internal fun coinsLabel(context: Context, info: ProductInfo): String = ProductBeanFactory.createCoinsBean(info).let {
    context.getString(R.string.wallet_coins_item, it.destAmount, it.priceSymbol, it.price)
}
