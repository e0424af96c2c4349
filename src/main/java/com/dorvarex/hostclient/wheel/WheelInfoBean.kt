package com.dorvarex.hostclient.wheel

import java.io.Serializable

/** The wheel as the server offers it: whether to show it, draws and shares left, prizes in slot order. */
class WheelInfoBean(
    val showWheel: Int = 0,
    val prizeWheelId: Long = 0,
    val prizeCount: Int = 0,
    val shareCount: Int = 0,
    val prizes: List<WheelPrizesBean> = emptyList()
) : Serializable
