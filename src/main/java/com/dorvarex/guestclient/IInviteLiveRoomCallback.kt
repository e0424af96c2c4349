/*
 * Lets an invite fragment report the live sid it obtained and ask its parent to cancel the invite
 * and the connect for it.
 */
package com.dorvarex.guestclient

/**
 * Implemented by the parent fragment of an invite fragment.
 */
interface IInviteLiveRoomCallback {

    fun onStartLiveSidGet(sid: Long, bzType: Int)

    fun unBindLiveInfoAndCancelInviteReq(sid: Long, inviteUid: Long, reason: String)
}
