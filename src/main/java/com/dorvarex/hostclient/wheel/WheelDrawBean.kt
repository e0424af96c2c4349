package com.dorvarex.hostclient.wheel

/** A draw's or a share's answer: the draws and shares left, and for a draw the prize and its serial. */
class WheelDrawBean(
    val prizeCount: Int = 0,
    val shareCount: Int = 0,
    val awardId: Long = 0,
    val serialId: String? = null
)
