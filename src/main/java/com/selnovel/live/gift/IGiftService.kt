/*
 * The gift contract used by the live and IM screens: a gift list is loaded per channel, a tapped
 * gift is sent with one of the send calls, and gift animations travel as GiftBroadcastInfoEvent,
 * which convertGiftMsgToGiftBroadcast builds from an IM message and showGiftAnim plays. GiftDialog
 * pairs loadAllGiftIm with sendGiftToUserIm and loadAllGiftLive with sendGiftToUserLive.
 */
package com.selnovel.live.gift

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.bean.GiftBarData
import com.selnovel.live.gift.bean.User
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import org.json.JSONException
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent

/**
 * Gift lists, sends, animations and dialogs; implemented by GiftServiceImpl.
 */
interface IGiftService {
    /**
     * activity may be null; the live fragment passes its nullable activity as it stands.
     */
    fun loadAllGiftLive(activity: FragmentActivity?, callback: IGiftRequestCallback<LoadAllGiftResult>)

    fun loadAllGiftIm(callback: IGiftRequestCallback<LoadAllGiftResult>)

    /**
     * sendFrom tags the send; GiftDialog takes it from the activity's GiftBarData, which defaults
     * to 2.
     */
    fun sendGiftToUserLive(activity: FragmentActivity?, toUser: User, mySelf: User, callback: IGiftRequestCallback<SendGiftResult>?, giftInfo: GiftInfo, sendFrom: Int)

    fun sendGiftToUserIm(toUser: User, callback: IGiftRequestCallback<SendGiftResult>?, giftInfo: GiftInfo?)

    fun isGiftEndBroadInfo(giftBroInfo: GiftBroInfo): Boolean

    fun convertGiftMsgToGiftBroadcast(gift: String): GiftBroadcastInfoEvent

    /**
     * Declared to throw JSONException, so callers must catch it.
     */
    @Throws(JSONException::class)
    fun isNeedShowGiftImAnim(giftBroInfo: GiftBroInfo): Boolean

    /**
     * Both ids are containers in activity where the animations are placed; the live fragment
     * passes ChannelConfig.channelId() as channel.
     */
    fun showGiftAnim(activity: FragmentActivity, streamLightViewId: Int, svgaGiftViewId: Int, event: GiftBroadcastInfoEvent, channel: Int)

    fun getGiftInfo(giftId: Int): GiftInfo?

    fun getArStickerId(giftBroInfo: GiftBroInfo): String?

    fun preLoadAllGift()

    fun getGiftIcon(giftId: Int): String?

    fun initRevenueSdk(context: Context)

    fun showChargeCountDownDialog(fragment: Fragment?, time: Long, layoutId: Int, isInviteMode: Boolean)

    fun loadReceiveGift(uid: Long, callback: LoadGiftCallback)

    fun showGiftDialog(context: Context, toUser: User)

    fun updateCountryCode(countryCode: String?)

    fun hideGift(context: Context)

    fun init(context: Context, data: GiftBarData, svgaGiftViewId: Int, streamLightViewId: Int, reserved1: Int, reserved2: Int)

    fun showAskGiftDialog(activity: FragmentActivity, toUser: User)
}
