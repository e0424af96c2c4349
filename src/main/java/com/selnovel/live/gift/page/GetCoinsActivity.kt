/*
 * Shows the coins balance and a button per coins product, and charges the tapped one. The page
 * first draws the wallet's cached balance, then registers as a listener before asking for a
 * refresh, so the refreshed value reaches it; it unregisters in onDestroy. Products load for the
 * pay channel and are filtered and labelled by the shared helpers next to startPage.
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
import com.selnovel.live.gift.bean.CoinsChangedListener
import com.selnovel.live.gift.viewmodel.ProductViewModel
import com.selnovel.live.gift.viewmodel.RechargeViewModel
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * The coins page: balance and the coins products. A charge that arrives closes the page.
 */
class GetCoinsActivity : FragmentActivity(), CoinsChangedListener {

    companion object {
        /**
         * fromWhere is only carried in the intent and logged on open.
         */
        fun start(context: Context, fromWhere: Int) = startPage(context, GetCoinsActivity::class.java, fromWhere)
    }

    private val wallet get() = ServiceLocator.getService(WalletApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet_products)
        FrameworkLogger.info("GetCoinsActivity", "open from ${intent.getIntExtra(KEY_FROM, -1)}")
        // With no wallet service the balance shows 0, and no listener or refresh happens.
        onChanged(wallet?.getCoinsBalance() ?: 0L)
        wallet?.registerCoinsChangedListener(this)
        wallet?.refreshCoinsBalance(null)
        ViewModelProviders.of(this).get(ProductViewModel::class.java).loadProducts(ChannelConfig.getPayChanelId()) { list ->
            showProducts(findViewById(R.id.product_list), coinsProducts(list), { coinsLabel(this, it) }) {
                // Activity-scoped, so every tap reuses the same RechargeViewModel; isGooglePlay
                // follows AppContext.isOfficialApp().
                ViewModelProviders.of(this).get(RechargeViewModel::class.java)
                    .charge(this, it, IMiddlePayService.ChargeSource.CHARGE_PAGE, isGooglePlay = AppContext.isOfficialApp())
            }
        }
    }

    override fun onChanged(coinsBalance: Long) {
        findViewById<TextView>(R.id.tv_coin).text = getString(R.string.wallet_balance, coinsBalance)
    }

    override fun onDestroy() {
        wallet?.unRegisterCoinsChangedListener(this)
        super.onDestroy()
    }
}
