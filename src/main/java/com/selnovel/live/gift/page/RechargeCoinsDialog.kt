/*
 * Lists coins products in a dialog and charges the tapped one with this dialog as the charge
 * listener, then forwards the results to the caller's listener. The paid flag separates the two
 * ways the dialog closes: after a paid charge it reports only success, and otherwise onDismiss
 * reports onDisMiss. The product and recharge view models are scoped to the host activity, so they
 * are shared with its other screens.
 */
package com.selnovel.live.gift.page

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.selnovel.live.gift.CoinsChargeListener
import com.selnovel.live.gift.R
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.viewmodel.ProductViewModel
import com.selnovel.live.gift.viewmodel.RechargeViewModel
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * Quick recharge: the coins products, each with the call minutes it buys at the anchor's price.
 * The listener hears the charge's result, and onDisMiss when the dialog closes without a paid charge.
 */
class RechargeCoinsDialog : DialogFragment(), CoinsChargeListener {

    companion object {
        private const val KEY_ANCHOR_PRICE = "anchorPrice"

        /**
         * The listener is kept on the instance, while the anchor price and the source go in the
         * arguments.
         */
        fun newInstance(listener: CoinsChargeListener?, anchorPrice: Long, from: Int) = RechargeCoinsDialog().apply {
            this.listener = listener
            arguments = Bundle().apply {
                putLong(KEY_ANCHOR_PRICE, anchorPrice)
                putInt(KEY_FROM, from)
            }
        }
    }

    private var listener: CoinsChargeListener? = null
    /**
     * Set before the success dismiss, because that dismiss runs onDismiss, which would otherwise
     * also report onDisMiss.
     */
    private var paid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.wallet_products, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()
        val anchorPrice = requireArguments().getLong(KEY_ANCHOR_PRICE)
        FrameworkLogger.info("RechargeCoinsDialog", "open from ${requireArguments().getInt(KEY_FROM)}, anchorPrice $anchorPrice")
        ViewModelProviders.of(activity).get(ProductViewModel::class.java).loadProducts(ChannelConfig.getPayChanelId()) { list ->
            showProducts(view.findViewById(R.id.product_list), coinsProducts(list), {
                // Integer division gives whole minutes: 100 coins at an anchor price of 30 shows
                // 3. A price of 0 or less adds nothing and never divides.
                coinsLabel(activity, it) + if (anchorPrice > 0) activity.getString(R.string.wallet_minutes, it.destAmount / anchorPrice) else ""
            }) {
                ViewModelProviders.of(activity).get(RechargeViewModel::class.java)
                    .charge(activity, it, IMiddlePayService.ChargeSource.CHARGE_DIALOG, this)
            }
        }
    }

    override fun onPaySuccess() {
        paid = true
        listener?.onPaySuccess()
        dismissAllowingStateLoss()
    }

    override fun onPayFail(code: Int, failReason: String?) {
        // The dialog stays open after a failure, so another product can be tried.
        listener?.onPayFail(code, failReason)
    }

    /** The pay method was closed: the recharge is given up. */
    override fun onDisMiss() = dismissAllowingStateLoss()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!paid) listener?.onDisMiss()
    }
}
