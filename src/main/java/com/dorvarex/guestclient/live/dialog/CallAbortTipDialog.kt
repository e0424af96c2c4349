/*
 * A two-button dialog built from its layout: each button first dismisses the dialog and then calls
 * the listener given at construction, so the listener always runs with the dialog already closed.
 */
package com.dorvarex.guestclient.live.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.dorvarex.guestclient.R

/**
 * Asks whether to hang up: [ICallAbortListener.goAway] ends the call, [ICallAbortListener.cancel] keeps it.
 */
class CallAbortTipDialog(context: Context, listener: ICallAbortListener) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_call_abort_tip)
        findViewById<TextView>(R.id.call_abort_go_away).setOnClickListener {
            dismiss()
            listener.goAway()
        }
        findViewById<TextView>(R.id.call_abort_cancel).setOnClickListener {
            dismiss()
            listener.cancel()
        }
    }
}
