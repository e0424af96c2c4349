/*
 * Implements the device id by reading Settings.Secure.ANDROID_ID through the application context's
 * content resolver.
 */
package com.dorvarex.callme.hiido.impl

import android.provider.Settings
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.hiido.api.IHiido
import tv.athena.annotation.ServiceRegister

/** The device id is the system's id for this app on this device. */
@ServiceRegister(serviceInterface = IHiido::class)
class HiidoImpl : IHiido {
    /**
     * Read again on every access and not cached; the value can be null.
     */
    override val hdid: String?
        get() = Settings.Secure.getString(AppContext.context.contentResolver, Settings.Secure.ANDROID_ID)
}
