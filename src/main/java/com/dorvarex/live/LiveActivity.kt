/*
 * Hosts the live room. The invite from the launching intent, a link invite received while the room
 * is open, and a successful match all go to LiveViewModel.enter, which makes the inviter the
 * anchor. The activity only routes these events and reads the match state back from the model.
 */
package com.dorvarex.live

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.callme.commonresource.event.LiveDestroyEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.live.api.ILiveRoomExposed
import com.dorvarex.live.api.IMatchSuccessCallback
import com.dorvarex.live.api.InviteParams
import com.dorvarex.live.video.AboveVideoButtonsFragment
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

/** The live room, opened by [LiveRoomLauncher.launch] with the invite it carries. */
class LiveActivity : FragmentActivity(), ILiveRoomExposed, IMatchSuccessCallback {
    private val model by lazy { ViewModelProvider(this).get(LiveViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start reads the intent and adds the fragment. After recreation, the
        // ViewModel and the fragment manager already hold them.
        if (savedInstanceState == null) {
            (intent.getSerializableExtra(LiveRoomLauncher.KEY_INVITE_PARAMS) as? InviteParams)?.let { model.enter(it) }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AboveVideoButtonsFragment()).commit()
        }
    }

    fun isOnLive() = !isFinishing

    fun isMatching() = model.isMatchMode()

    fun finishLiveRoom(byUser: Boolean) {
        FrameworkLogger.info("LiveActivity", "finishLiveRoom byUser=$byUser")
        finish()
    }

    override fun isMatchFragmentShowing() = model.waitingMatch

    override fun getOnMicUserId() = model.anchorLpfInfo().value?.uid ?: 0L

    override fun inviteToLinkMicMessageReceived(msg: LpfLiveinterconnect.InviteLiveInterconnectUnicast?) {
        val info = msg?.inviteUserInfo ?: return
        // The whole message is re-encoded into the invite so that enter can decode the inviter's
        // user from it. A missing user uid becomes 0.
        model.enter(InviteParams(info.sid, info.user?.uid ?: 0L, MessageNano.toByteArray(msg)))
    }

    override fun onMatchSucceed(params: InviteParams) {
        LiveRoomLauncher.dismissDialog()
        model.enter(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real finish announces the end; a recreation from a configuration change does not.
        if (isFinishing) RxBus.getDefault().send(LiveDestroyEvent())
    }
}
