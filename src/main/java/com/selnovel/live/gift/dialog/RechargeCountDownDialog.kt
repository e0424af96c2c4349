/*
 * Shows a count-down of whole seconds in a layout chosen by the caller, ticking once a second on
 * the main thread until it closes itself at zero. newInstance stores the time and mode in the
 * arguments. showDialog then adds the layout id before showing, which onCreateView needs to
 * inflate anything, so the dialog is shown through showDialog. onViewCreated reads the time and
 * starts the tick, and onDestroyView cancels any pending tick.
 */
package com.selnovel.live.gift.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.selnovel.live.gift.R
import com.selnovel.live.gift.WalletApi
import tv.athena.core.axis.ServiceLocator

/**
 * Counts down the seconds the coins last (R.id.tv_count_down of the given layout) and offers a
 * recharge (R.id.btn_recharge); closes at zero. In invite mode the recharge is tagged as coming
 * from the invite call (1), otherwise from the live room (2).
 */
class RechargeCountDownDialog : DialogFragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var left = 0L
    private val tick = object : Runnable {
        override fun run() {
            view?.findViewById<TextView>(R.id.tv_count_down)?.text = getString(R.string.gift_count_down, left)
            // The post-decrement shows the value before testing it: from 3 the dialog shows 3, 2,
            // 1 and 0, and closes on the 0 tick, while a zero or negative time closes on the first
            // tick. The state-loss variant lets a late tick close the dialog after state is saved.
            if (left-- <= 0) dismissAllowingStateLoss() else handler.postDelayed(this, 1000)
        }
    }

    fun showDialog(fm: FragmentManager, layoutId: Int) {
        requireArguments().putInt(KEY_LAYOUT, layoutId)
        show(fm, "RechargeCountDownDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(KEY_LAYOUT), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        left = args.getLong(KEY_TIME)
        view.findViewById<View>(R.id.btn_recharge)?.setOnClickListener {
            val from = if (args.getBoolean(KEY_INVITE)) 1 else 2
            // Shown on the parent's fragment manager, so it outlives this dialog, which closes
            // right after.
            ServiceLocator.getService(WalletApi::class.java)?.showRechargeCoinsDialog(parentFragmentManager, from, 0L, null, null)
            dismiss()
        }
        tick.run()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(tick)
        super.onDestroyView()
    }

    companion object {
        private const val KEY_TIME = "time"
        private const val KEY_INVITE = "invite"
        private const val KEY_LAYOUT = "layout"

        fun newInstance(time: Long, isInviteMode: Boolean) = RechargeCountDownDialog().apply {
            arguments = Bundle().apply {
                putLong(KEY_TIME, time)
                putBoolean(KEY_INVITE, isInviteMode)
            }
        }
    }
}
