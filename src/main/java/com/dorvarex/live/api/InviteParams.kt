/*
 * Carries an invite between screens and processes; it is Serializable so it can go into an Intent
 * or Bundle extra, and its type defaults to TYPE_INVITE.
 */
package com.dorvarex.live.api

import java.io.Serializable

/**
 * An invite into the live room: the channel sid, the inviter's uid, the serialized
 * InviteLiveInterconnectUnicast and the type (TYPE_INVITE, or TYPE_MATCH for a match invite).
 */
class InviteParams(val channelId: Long, val uid: Long, val inviteInfo: ByteArray?, val type: Int = TYPE_INVITE) : Serializable {
    companion object {
        const val TYPE_INVITE = 0
        const val TYPE_MATCH = 2
    }
}
