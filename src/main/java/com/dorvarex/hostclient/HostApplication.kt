/*
 * Runs the app-wide setup in onCreate, in order. The context holders start first, then the live,
 * gift and wallet services found through ServiceLocator, then network state watching. Last, the
 * own profile is tied to login and logout events.
 */
package com.dorvarex.hostclient

import android.app.Application
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.NetworkHelper
import com.dorvarex.callme.personal.PersonalViewModel
import com.dorvarex.live.api.ILiveGlobalService
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.WalletApi
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.ServiceLocator
import tv.athena.util.RuntimeInfo

/**
 * The app's Application: starts, before the first screen, what the rest of the app expects to be running.
 */
class HostApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        RuntimeInfo.init(this)
        // When no implementation of a service is registered, it is skipped. The live service is
        // given the Application itself, which its init requires.
        ServiceLocator.getService(ILiveGlobalService::class.java)?.init(this)
        ServiceLocator.getService(IGiftService::class.java)?.initRevenueSdk(this)
        ServiceLocator.getService(WalletApi::class.java)?.initWalletInfo()
        NetworkHelper.startNetState(this)
        // The own profile and galleries follow the signed-in user.
        RxBus.getDefault().toObservable(LoginEvent::class.java).subscribe { PersonalViewModel.loadSelf(it.getUid()) }
        RxBus.getDefault().toObservable(LogoutEvent::class.java).subscribe { PersonalViewModel.clearSelf() }
    }
}
