/*
 * Registered as the IPayMethodListener service. Each call builds and shows a new PayMethodsDialog
 * and passes the possibly null callback through unchanged.
 */
package com.selnovel.live.gift.impl

import android.content.Context
import com.selnovel.live.gift.IPayMethodCallback
import com.selnovel.live.gift.IPayMethodListener
import com.selnovel.live.gift.dialog.PayMethodsDialog
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPayMethodListener::class)
class PayMethodListenerImpl : IPayMethodListener {

    override fun showPayMethodDialog(context: Context,cb: IPayMethodCallback?) {
        PayMethodsDialog(context,cb).show()
    }
}
