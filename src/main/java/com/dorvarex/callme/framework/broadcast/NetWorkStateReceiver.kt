/*
 * Relays every broadcast it receives as an empty NetWorkState event on the default RxBus.
 */
package com.dorvarex.callme.framework.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorvarex.callme.framework.bean.NetWorkState
import com.dorvarex.callme.framework.rxbus.RxBus

/**
 * Description :监听网络类型变更的广播
 * Class name : NetWorkStateReceiver
 *
 */
class NetWorkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The intent is never read, so the event carries no network details.
        RxBus.getDefault().send(NetWorkState())
    }
}
