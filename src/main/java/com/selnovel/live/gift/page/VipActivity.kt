/*
 * Shows whether the user is VIP and a button per VIP product, and charges the tapped product. As
 * on the coins page, the page draws the cached status first, registers for changes and then asks
 * for an update, and it unregisters in onDestroy. Every loaded product is turned into a VIP bean,
 * and only beans with a period are listed, each labelled with its period and its price with
 * symbol.
 */
package com.selnovel.live.gift.page

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.AppContext
import com.selnovel.live.gift.R
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.VipChangedListener
import com.selnovel.live.gift.impl.ProductBeanFactory
import com.selnovel.live.gift.viewmodel.ProductViewModel
import com.selnovel.live.gift.viewmodel.RechargeViewModel
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * The VIP page: the user's VIP status and the products that carry a VIP period.
 */
class VipActivity : FragmentActivity(), VipChangedListener {

    companion object {
        fun start(context: Context, from: Int) = startPage(context, VipActivity::class.java, from)
    }

    private val wallet get() = ServiceLocator.getService(WalletApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet_products)
        FrameworkLogger.info("VipActivity", "open from ${intent.getIntExtra(KEY_FROM, -1)}")
        // No wallet service counts as not VIP.
        onChanged(wallet?.isVip() == true)
        wallet?.registerVipChangedListener(this)
        wallet?.updateVipStatus()
        ViewModelProviders.of(this).get(ProductViewModel::class.java).loadProducts(ChannelConfig.getPayChanelId()) { list ->
            val vipProducts = list.map { ProductBeanFactory.createVipBean(it) }.filter { it.period != null }
            showProducts(findViewById(R.id.product_list), vipProducts, { getString(R.string.wallet_vip_item, it.period, it.realPriceWithSymbol) }) {
                // Activity-scoped view model; the click charges the bean's underlying product, and
                // isGooglePlay follows AppContext.isOfficialApp().
                ViewModelProviders.of(this).get(RechargeViewModel::class.java)
                    .charge(this, it.product, IMiddlePayService.ChargeSource.CHARGE_PAGE, isGooglePlay = AppContext.isOfficialApp())
            }
        }
    }

    override fun onChanged(isVip: Boolean) {
        // tv_coin is the status line of the shared layout, here holding the VIP on or off text.
        findViewById<TextView>(R.id.tv_coin).setText(if (isVip) R.string.wallet_vip_on else R.string.wallet_vip_off)
    }

    override fun onDestroy() {
        wallet?.unRegisterVipChangedListener(this)
        super.onDestroy()
    }
}
