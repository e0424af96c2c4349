/*
 * Starts the live room with the invite in its intent. It keeps at most one connecting dialog, held
 * weakly, which dismissDialog closes.
 */
package com.dorvarex.live

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.dorvarex.live.api.InviteParams
import java.lang.ref.WeakReference

object LiveRoomLauncher {
    const val KEY_INVITE_PARAMS = "invite_params"

    private var matchDialog: WeakReference<Dialog>? = null

    /** Opens the live room with the invite; the context may be the application's. */
    fun launch(context: Context, params: InviteParams) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the room.
        context.startActivity(Intent(context, LiveActivity::class.java)
            .putExtra(KEY_INVITE_PARAMS, params)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The "match found, connecting" dialog over the room; [dismissDialog] closes it once connected. */
    fun showDialog(activity: Activity) {
        // A new dialog replaces the stored reference but does not close a dialog already shown.
        matchDialog = WeakReference(AlertDialog.Builder(activity)
            .setMessage(R.string.live_match_connecting)
            .setCancelable(false)
            .show())
    }

    fun dismissDialog() {
        // If the dialog was collected, there is nothing to close.
        matchDialog?.get()?.dismiss()
        matchDialog = null
    }
}
