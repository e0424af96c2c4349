/*
 * showPrize puts the prize and an optional serial into the fragment arguments and shows the
 * dialog. onViewCreated reads them back from there, so they survive recreation. The subclasses
 * only fix the title and the button text. Which show a subclass offers decides whether a serial is
 * passed, and so whether a tap recharges. A recharge first looks up the charge info for the
 * prize's product and channel, then starts the coin recharge with the serial.
 */
package com.dorvarex.hostclient.wheel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.framework.widget.dialog.BaseDialog
import com.dorvarex.hostclient.R
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.ChargeParam
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.core.axis.ServiceLocator

/**
 * Shows a drawn prize: its name and image under [title], with one button. With a draw serial
 * (the charge prizes) the button recharges the prize's product with the serial, so the prize
 * applies; otherwise it closes.
 */
abstract class WheelResultDialog(@StringRes private val title: Int, @StringRes private val action: Int) : BaseDialog() {

    companion object {
        fun showPrize(dialog: WheelResultDialog, fm: FragmentManager, bean: WheelPrizesBean, serialId: String?) {
            dialog.arguments = Bundle().apply {
                putSerializable("KEY_PRIZE", bean)
                putString("KEY_SERIAL_ID", serialId)
            }
            // The tag is the concrete class's simple name, so each kind of prize dialog is shown
            // under its own tag.
            dialog.show(fm, dialog.dialogTag())
        }
    }

    override fun dialogTag(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_wheel_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These values come only from showPrize: the prize as a Serializable, and the serial,
        // which may be null.
        val prize = requireArguments().getSerializable("KEY_PRIZE") as WheelPrizesBean
        val serialId = requireArguments().getString("KEY_SERIAL_ID")
        view.findViewById<TextView>(R.id.resultTitle).setText(title)
        view.findViewById<TextView>(R.id.resultName).text = prize.awardName
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.resultImg), prize.awardImg)
        view.findViewById<TextView>(R.id.resultButton).apply {
            setText(action)
            setOnClickListener {
                // Without a serial, the tap only dismisses. With one, the recharge lookup starts
                // and the dialog is dismissed at once, without waiting for the lookup.
                serialId?.let { recharge(requireActivity(), prize, it) }
                dismiss()
            }
        }
    }

    private fun recharge(activity: FragmentActivity, prize: WheelPrizesBean, serialId: String) {
        // With no WalletApi registered, nothing is recharged.
        val wallet = ServiceLocator.getService(WalletApi::class.java) ?: return
        // A missing productId is sent as an empty string. If the lookup returns null charge info,
        // no recharge starts.
        wallet.loadChargeBeanByChannelId(activity, ChargeParam(prize.channelId, prize.productId ?: "")) { info ->
            info?.let {
                // Passes the charge info just loaded, the prize's channel, the draw serial and the
                // PRIZE_WHEEL source.
                wallet.rechargeCoins(activity, it, prize.channelId, serialId, IMiddlePayService.ChargeSource.PRIZE_WHEEL, null)
            }
        }
    }
}

/** A recharge discount prize. */
class WheelChargeDiscountResultDialog : WheelResultDialog(R.string.wheel_result_discount, R.string.wheel_result_recharge) {
    companion object {
        /**
         * Both charge prizes require a non-null serial, so their button always recharges.
         */
        fun show(fm: FragmentManager, bean: WheelPrizesBean, serialId: String) = showPrize(WheelChargeDiscountResultDialog(), fm, bean, serialId)
    }
}

/** A recharge bonus prize. */
class WheelChargeSendResultDialog : WheelResultDialog(R.string.wheel_result_send, R.string.wheel_result_recharge) {
    companion object {
        fun show(fm: FragmentManager, bean: WheelPrizesBean, serialId: String) = showPrize(WheelChargeSendResultDialog(), fm, bean, serialId)
    }
}

/** A VIP prize. */
class WheelVipResultDialog : WheelResultDialog(R.string.wheel_result_vip, R.string.ok) {
    companion object {
        /**
         * The VIP and no-prize dialogs pass no serial, so their button only closes.
         */
        fun show(fm: FragmentManager, bean: WheelPrizesBean) = showPrize(WheelVipResultDialog(), fm, bean, null)
    }
}

/** No prize this time. */
class WheelNoPrizeResultDialog : WheelResultDialog(R.string.wheel_result_none, R.string.ok) {
    companion object {
        fun show(fm: FragmentManager, bean: WheelPrizesBean) = showPrize(WheelNoPrizeResultDialog(), fm, bean, null)
    }
}
