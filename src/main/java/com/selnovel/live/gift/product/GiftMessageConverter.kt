/*
 * Adapts revenue SDK gift data for the gift screens. It filters the catalogue down to priced
 * gifts, parses an IM gift message into a broadcast event, and reads an AR sticker id from a
 * gift's expend JSON. The IM path depends on GiftProxyViewModel having loaded its catalogue,
 * because it looks gift names up there by props id.
 */
package com.selnovel.live.gift.product

import com.google.gson.Gson
import com.selnovel.live.gift.viewmodel.GiftProxyViewModel
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import org.json.JSONObject
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent

/**
 * Turns the revenue SDK's gift data into what the gift screens show.
 */
object GiftMessageConverter {
    /** Only gifts with a price can be sent (the send path reads the first price), so others are dropped. */
    fun convertGiftResult(result: LoadAllGiftResult): LoadAllGiftResult? =
        LoadAllGiftResult(result.giftInfoList.filter { it.pricingList.isNotEmpty() })

    /** Live rooms show the same sendable list as IM. */
    fun shouldKeepOriginal(): Boolean = false

    /**
     * An IM gift message is the gift broadcast as JSON (propsId, count, senderNick, expend); the gift
     * name comes from the loaded catalogue.
     */
    fun convertGiftMsg(gift: String, proxy: GiftProxyViewModel): GiftBroadcastInfoEvent {
        // Malformed JSON makes Gson throw out of this method.
        val info = Gson().fromJson(gift, GiftBroInfo::class.java)
        // An unknown id, or a catalogue not yet loaded, keeps the name sent in the message.
        info.propsName = proxy.getGiftInfo(info.propsId)?.name ?: info.propsName
        return GiftBroadcastInfoEvent(info)
    }

    /** The "arStickerId" of the gift's expend JSON, if any. */
    fun getArStickerId(giftBroInfo: GiftBroInfo): String? =
        runCatching { JSONObject(giftBroInfo.expend) }.getOrNull()?.optString("arStickerId")?.ifEmpty { null }
}
