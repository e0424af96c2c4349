/*
 * A started service that is never bound and logs the invite time on each start. Callers start it
 * through startService with the invite extras, and it runs until a STOP_PLAY_MEDIA broadcast makes
 * it stop itself. onDestroy drops the receiver that onCreate registered, and the redeliver flag of
 * the latest start decides whether the system restarts it after the process dies.
 */
package com.dorvarex.live.notify

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.dorvarex.callme.framework.log.FrameworkLogger

/**
 * Keeps the process alive while an invite is pending; stops on the STOP_PLAY_MEDIA broadcast that
 * clears the invite.
 */
class KeepAliveService : Service() {
    companion object {
        private const val TAG = "KeepAliveService"
        private const val KEY_INVITE_INFO = "invite_info"
        private const val KEY_INVITE_TIME = "invite_time"
        private const val KEY_REDELIVER = "redeliver"

        /** [redeliver]: if the process dies, the system restarts the service with this invite. */
        fun startService(context: Context, inviteInfo: ByteArray?, inviteTime: Long, redeliver: Boolean) {
            context.startService(Intent(context, KeepAliveService::class.java)
                .putExtra(KEY_INVITE_INFO, inviteInfo)
                .putExtra(KEY_INVITE_TIME, inviteTime)
                .putExtra(KEY_REDELIVER, redeliver))
        }
    }

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter("STOP_PLAY_MEDIA")
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(stopReceiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(stopReceiver, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FrameworkLogger.info(TAG, "invite at ${intent?.getLongExtra(KEY_INVITE_TIME, 0L)}")
        // START_REDELIVER_INTENT makes the system restart the service with the last intent after a
        // kill; a null intent or a missing flag returns START_NOT_STICKY, so the service is not
        // restarted.
        return if (intent?.getBooleanExtra(KEY_REDELIVER, false) == true) START_REDELIVER_INTENT else START_NOT_STICKY
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, because unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(stopReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
