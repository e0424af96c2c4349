/*
 * A pay tap calls its method after the dialog is dismissed; any other dismissal, such as the close
 * button, back or a tap outside, ends in close.
 */
package com.selnovel.live.gift.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.selnovel.live.gift.IPayMethodCallback
import com.selnovel.live.gift.R

/**
 * Google Play or another way to pay; closing it without a choice tells [cb] close.
 */
class PayMethodsDialog(context: Context, private val cb: IPayMethodCallback?) : Dialog(context) {
    private var chosen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_methods)
        findViewById<View>(R.id.pay_google_play).setOnClickListener { choose { cb?.gpPay() } }
        findViewById<View>(R.id.pay_other).setOnClickListener { choose { cb?.otherPay() } }
        findViewById<View>(R.id.pay_close).setOnClickListener { dismiss() }
        setOnDismissListener { if (!chosen) cb?.close() }
    }

    private fun choose(pay: () -> Unit) {
        // Set before dismiss, so the dismiss listener sees that a choice was made and skips close.
        chosen = true
        dismiss()
        pay()
    }
}
