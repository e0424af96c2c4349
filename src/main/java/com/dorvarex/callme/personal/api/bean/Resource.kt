package com.dorvarex.callme.personal.api.bean

/**
 * One item of a user's public or private gallery. type 1 is a photo, 2 a video, whose
 * thumbnailUrl is its cover.
 */
data class Resource(
    val id: String? = null,
    val type: Int? = null,
    val url: String? = null,
    val thumbnailUrl: String? = null
)
