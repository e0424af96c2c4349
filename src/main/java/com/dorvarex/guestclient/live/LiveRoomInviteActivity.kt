/*
 * Opens the call screen for a uid through startActivityForResult with REQUEST_CODE, then fills it
 * with LiveRoomInviteHostFragment, which receives all the intent extras, including the invite uid,
 * as its arguments.
 */
package com.dorvarex.guestclient.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorvarex.callme.framework.platform.BaseActivity

/**
 * The call screen; it finishes with result 5822 when the recommend dialog should follow.
 */
class LiveRoomInviteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, LiveRoomInviteHostFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    companion object {
        const val KEY_INVITE_UID = "key_invite_uid"
        /**
         * The caller matches this code in onActivityResult to recognize the call screen's result.
         */
        const val REQUEST_CODE = 5821

        fun start(activity: Activity, uid: Long) {
            activity.startActivityForResult(Intent(activity, LiveRoomInviteActivity::class.java).putExtra(KEY_INVITE_UID, uid), REQUEST_CODE)
        }
    }
}
