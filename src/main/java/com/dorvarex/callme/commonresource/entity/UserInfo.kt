package com.dorvarex.callme.commonresource.entity

/** A user's profile. */
data class UserInfo(
    var uid: Long = 0L,
    var nickname: String? = null,
    var avatar: String? = null,
    var birthday: Long? = null,
    var region: String? = null,
    var signature: String? = null,
    var skills: List<String>? = null
)
