/*
 * Callers read h5PayConfigBean for the kept config or subscribe to h5PayConfig to reload it, then
 * call jumpWeb from an activity with the chosen product.
 */
package com.selnovel.live.gift

import android.app.Activity
import com.selnovel.live.gift.bean.H5PayConfigBean
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import io.reactivex.Maybe

/**
 * Web (bank) pay: the server's config says how a charge is offered, [jumpWeb] opens the pay page.
 */
interface IH5BankPayService {
    /** The config last loaded, null before the first load. */
    val h5PayConfigBean: H5PayConfigBean?

    /** Loads the config from the server and keeps it; completes empty when the server fails. */
    val h5PayConfig: Maybe<H5PayConfigBean>

    fun jumpWeb(activity: Activity, productInfo: ProductInfo)
}
