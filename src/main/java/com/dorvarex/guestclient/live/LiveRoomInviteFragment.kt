/*
 * Reads the invite uid from its arguments, records the start time and prepares the ringtone when
 * it is created. Once the callee's live sid is known, startInviteLive passes it on through
 * notifyStartLiveSid and asks the link-mic service to apply to connect there, with the results
 * going to ApplyConnectCallback.
 */
package com.dorvarex.guestclient.live

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.guestclient.R
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.link_mic.ILinkMicService

/**
 * Calls the user whose uid is in the arguments; the parent binds to the callee's live sid, where it applies to connect.
 */
class LiveRoomInviteFragment : BaseInviteFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis operator covers missing arguments; a missing key already reads as 0.
        setInviteUid(arguments?.getLong(LiveRoomInviteActivity.KEY_INVITE_UID) ?: 0L)
        // uptimeMillis pauses during deep sleep and is not wall time, so only differences from
        // this value are meaningful.
        setStartTimeMillis(SystemClock.uptimeMillis())
        // Started in onStart, paused in onStop, stopped on accept.
        prepareRingtone(R.raw.invite_ringtone)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_room_invite, container, false)

    /**
     * Runs with a null userInfo or before the view exists without failing; in those cases the name
     * is cleared or left untouched.
     */
    override fun onOtherPartInfoLoaded(userInfo: UserInfo?) {
        view?.findViewById<TextView>(R.id.invite_nickname)?.text = userInfo?.nickname
    }

    override fun startInviteLive(sid: Long, bizType: Int) {
        notifyStartLiveSid(sid, bizType)
        // The callback receives this fragment and the wall-clock send time; when no
        // ILinkMicService is registered, nothing is sent.
        ServiceLocator.getService(ILinkMicService::class.java)?.applyConnect(sid, getInviteUid(), ApplyConnectCallback(this, System.currentTimeMillis()))
    }
}
