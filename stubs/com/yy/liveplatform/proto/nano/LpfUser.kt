// Stand-in for the live platform's user protos (protobuf-nano).
package com.yy.liveplatform.proto.nano

class LpfUser {
    class UserInfo : LpfMessage() {
        var uid = 0L
        var nickName = ""
        var avatarUrl = ""
        override fun fields() = listOf(this::uid to 0L, this::nickName to "", this::avatarUrl to "")
    }
}
