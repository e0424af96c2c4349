package com.dorvarex.guestclient.bean

/**
 * The callee's state: code 0 ok, 100 payment needed; the callee's live sid and business type.
 */
data class OtherPartSidEvent(val code: Int = 0, val sid: Long = 0L, val businessType: Int = 1)
