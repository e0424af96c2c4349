/*
 * A dialog that cannot be cancelled, so back presses and outside taps do nothing, and setTip
 * replaces the text after construction. The button click only calls the listener and does not
 * dismiss the dialog here, so closing it is up to the listener.
 */
package com.dorvarex.guestclient.live.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.dorvarex.guestclient.R

/**
 * One tip and one button, which calls [IJumpListener.jump].
 */
class BeautyBusyTipDialog(context: Context, listener: IJumpListener) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_beauty_busy_tip)
        setCancelable(false)
        findViewById<TextView>(R.id.busy_tip_ok).setOnClickListener { listener.jump() }
    }

    fun setTip(tip: String) {
        findViewById<TextView>(R.id.busy_tip_text).text = tip
    }
}
