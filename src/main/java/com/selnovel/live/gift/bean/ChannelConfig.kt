/*
 * All four id getters return the same constant 10007, so live-room callers agree on one channel
 * whichever getter they use; reportAppKey returns a fixed string.
 */
package com.selnovel.live.gift.bean

/**
 * Revenue channel of the live room. IM gifts go out on their own channel (10008), so an
 * animation event on any other channel than this one is treated as IM.
 */
object ChannelConfig {
    private const val LIVE_CHANNEL = 10007

    fun channelId(): Int = LIVE_CHANNEL

    fun channel(): Int = LIVE_CHANNEL

    fun getUsedChannel(): Int = LIVE_CHANNEL

    fun getPayChanelId(): Int = LIVE_CHANNEL

    fun reportAppKey(): String = "revenue-report"
}
