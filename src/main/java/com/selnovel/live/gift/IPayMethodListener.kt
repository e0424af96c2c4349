/*
 * PayMethodsDialog reports through IPayMethodCallback: one of two pay choices, or close when it is
 * dismissed without a choice.
 */
package com.selnovel.live.gift

import android.content.Context

interface IPayMethodListener {
    /** Lets the user pick how to pay; the choice goes to [cb]. */
    fun showPayMethodDialog(context: Context, cb: IPayMethodCallback?)
}

interface IPayMethodCallback {
    fun gpPay()
    fun otherPay()
    fun close()
}
