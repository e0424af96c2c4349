/*
 * A plain two-button alert whose button clicks go to a listener that can be set after
 * construction.
 */
package com.dorvarex.callme.framework.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** A message with a positive and a negative button, reported to [onClickBottomListener]. */
class CommonDialog(context: Context, message: CharSequence, positive: CharSequence, negative: CharSequence) :
    AlertDialog(context) {
    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    var onClickBottomListener: OnClickBottomListener? = null

    init {
        setMessage(message)
        // The lambdas read the listener at click time, so one set after construction still gets
        // clicks; with none set, a click only closes the dialog.
        setButton(BUTTON_POSITIVE, positive) { _, _ -> onClickBottomListener?.onPositiveClick() }
        setButton(BUTTON_NEGATIVE, negative) { _, _ -> onClickBottomListener?.onNegativeClick() }
    }
}
