/*
 * imAnimIds returns one fixed, read-only set on every call.
 */
package com.selnovel.live.gift.bean

/**
 * Apps ("from" in a gift's expend) whose IM gifts play an animation.
 */
object GiftIdWhitelist {
    private val IM_ANIM_FROM = setOf("com.dorvarex.hostclient", "com.dorvarex.guestclient")

    fun imAnimIds(): Set<String> = IM_ANIM_FROM
}
