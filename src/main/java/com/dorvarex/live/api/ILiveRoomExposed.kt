/*
 * The contract has two queries and one hand-off, and the invite unicast passed to
 * inviteToLinkMicMessageReceived may be null, so implementations must handle that.
 */
package com.dorvarex.live.api

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

/** What the live room shows to the global service, which routes invites by it. */
interface ILiveRoomExposed {
    fun isMatchFragmentShowing(): Boolean

    fun getOnMicUserId(): Long

    fun inviteToLinkMicMessageReceived(msg: LpfLiveinterconnect.InviteLiveInterconnectUnicast?)
}
