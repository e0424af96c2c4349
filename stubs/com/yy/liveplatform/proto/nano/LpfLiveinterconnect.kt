// Stand-in for the live platform's link-mic (live interconnect) protos (protobuf-nano).
package com.yy.liveplatform.proto.nano

import com.google.protobuf.nano.MessageNano

class LpfLiveinterconnect {
    class InviteUserInfo : LpfMessage() {
        var sid = 0L
        var user: LpfUser.UserInfo? = null
        override fun fields() = listOf(this::sid to 0L, this::user to { LpfUser.UserInfo() })
    }

    class InviteLiveInterconnectUnicast : LpfMessage() {
        var inviteId = 0L
        var inviteUserInfo: InviteUserInfo? = null
        var isCancelInvite = false
        var extend = ""
        override fun fields() = listOf(
            this::inviteId to 0L, this::inviteUserInfo to { InviteUserInfo() }, this::isCancelInvite to false, this::extend to "")

        /**
         * toByteArray returns null for a null message, whereas protobuf-nano's
         * MessageNano.toByteArray throws NullPointerException.
         */
        companion object {
            /** Null for a null message. */
            fun toByteArray(msg: MessageNano?): ByteArray? = msg?.let { MessageNano.toByteArray(it) }
        }
    }

    class InviteLiveInterconnectResultUnicast : LpfMessage() {
        var isAccept = false
        override fun fields() = listOf(this::isAccept to false)
    }

    class ApplyConnectUpdateUnicast : LpfMessage()

    class LiveInterconnectEndUnicast : LpfMessage()

    class InviteLiveInterconnectResp : LpfMessage()
}
