package com.selnovel.live.gift.bean

/**
 * Sender or receiver of a gift.
 */
data class User(val uid: Long, val nickname: String?, val avatar: String?)
