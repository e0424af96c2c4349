/*
 * Adds live-screen helpers to GiftProxyViewModel: sending a gift in the current channel, showing
 * and closing the gift dialog for a user, and holding the bar's data set by bindData.
 */
package com.selnovel.live.gift.viewmodel

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.GiftBarData
import com.selnovel.live.gift.bean.User
import com.selnovel.live.gift.dialog.GiftDialog
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * The gift bar of one live screen: sends in the live channel and opens or hides its gift dialog.
 */
class GiftBarViewModel : GiftProxyViewModel() {
    var data = GiftBarData()
        private set

    fun sendGift(toUser: User, mySelf: User, count: Int, refreshBalance: Boolean, giftInfo: GiftInfo,
                 callback: IGiftRequestCallback<SendGiftResult>?, sendFrom: Int) {
        // mySelf is used only in this log line.
        FrameworkLogger.info("GiftBarViewModel", "sendGift ${giftInfo.propsId} x$count from ${mySelf.uid} to ${toUser.uid}")
        // The arguments are reordered to fit the base signature, which takes the channel before
        // the source and the count.
        sendGift(toUser, giftInfo, callback, ChannelConfig.channelId(), sendFrom, count, refreshBalance)
    }

    fun showGiftDialog(activity: FragmentActivity, toUser: User) {
        GiftDialog.newInstance(toUser, false).show(activity.supportFragmentManager, GiftDialog.TAG)
    }

    /**
     * Closes any dialog under GiftDialog.TAG, including one opened by AskGiftViewModel, since both
     * use that tag.
     */
    fun hide(activity: FragmentActivity) {
        (activity.supportFragmentManager.findFragmentByTag(GiftDialog.TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    fun bindData(data: GiftBarData) {
        this.data = data
    }
}
