// Stand-in for the live platform's channel protos (protobuf-nano).
package com.yy.liveplatform.proto.nano

class LpfChannel {
    /** Invites this user into channel [sid]; [extend] is the inviter's UserInfo as JSON. */
    class InviteUserToChannelNotice : LpfMessage() {
        var sid = 0L
        var extend = ""
        override fun fields() = listOf(this::sid to 0L, this::extend to "")
    }
}
