/*
 * The parent side of IInviteLiveRoomCallback. It adds LiveRoomInviteFragment once, handing it the
 * host's own arguments, then records the sid and business type reported through onStartLiveSidGet.
 * unBindLiveInfoAndCancelInviteReq cancels the invite through CallBeautyViewModel, cancels the
 * link-mic connect and resets both fields to 0.
 */
package com.dorvarex.guestclient.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.callme.framework.platform.BaseFragment
import com.dorvarex.guestclient.IInviteLiveRoomCallback
import com.dorvarex.guestclient.R
import com.dorvarex.guestclient.viewmodel.CallBeautyViewModel
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.link_mic.ILinkMicService

/**
 * Hosts the invite fragment and keeps the live sid the call is bound to.
 */
class LiveRoomInviteHostFragment : BaseFragment(), IInviteLiveRoomCallback {

    /**
     * 0 means the call is not bound to a live sid; only the two callbacks below write this field.
     */
    var liveSid = 0L
        private set
    var liveBizType = 0
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_room_invite_host, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only on first creation; after recreation the child fragment manager restores the
        // invite fragment itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.invite_container, LiveRoomInviteFragment().apply { arguments = this@LiveRoomInviteHostFragment.arguments })
                .commit()
        }
    }

    override fun onStartLiveSidGet(sid: Long, bzType: Int) {
        liveSid = sid
        liveBizType = bzType
    }

    override fun unBindLiveInfoAndCancelInviteReq(sid: Long, inviteUid: Long, reason: String) {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so repeated cancels
        // reuse one instance.
        ViewModelProviders.of(this).get(CallBeautyViewModel::class.java).cancelInvite(sid, inviteUid, reason)
        ServiceLocator.getService(ILinkMicService::class.java)?.cancelConnect(sid, inviteUid, BaseInviteFragment.CancelConnectCallback())
        // Cleared immediately after both cancel requests are issued, without waiting for their
        // results.
        liveSid = 0L
        liveBizType = 0
    }
}
