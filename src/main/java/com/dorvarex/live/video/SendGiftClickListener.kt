/*
 * Sends the clicked gift to the current anchor. The click checks the network first, then checks
 * the wallet balance against the gift's first price entry. If both pass, it builds receiver and
 * sender User objects from the view model, asks IGiftService to send the gift, and reports the
 * result under event 10103. Otherwise it shows a network toast or starts the fragment's
 * not-enough-coins flow.
 */
package com.dorvarex.live.video

import android.view.View
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.User
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.live.R
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.ServiceLocator
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtil

/**
 * 给主播送礼点击事件处理
 */
class SendGiftClickListener(
    private val gift: GiftInfo,
    private val anchorView: View,
    private val map: HashMap<*, *>,
    private val fragment: AboveVideoButtonsFragment,
    private val list: List<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (NetworkUtil.isNetworkAvailable(anchorView.context)) {
            val sendGiftService = ServiceLocator.getService(WalletApi::class.java)
            // A missing WalletApi service is treated the same as having too few coins. pricingList
            // must hold at least one entry, because index 0 is read here and again below.
            if (sendGiftService != null && sendGiftService.isCoinsEnough(gift.pricingList[0].currencyAmount)) {
                val anchor = fragment.liveViewModel().anchorInfo().value
                var toUid = anchor?.uid ?: 0L
                var nick = anchor?.nickname
                var pic = anchor?.avatar
                // Falls back to the LPF anchor info only when anchorInfo is null. If both are
                // null, the receiver uid is 0 and the name and avatar are empty strings.
                if (anchor == null) {
                    toUid = fragment.liveViewModel().anchorLpfInfo().value?.uid ?: 0L
                    nick = fragment.liveViewModel().anchorLpfInfo().value?.nickName ?: ""
                    pic = fragment.liveViewModel().anchorLpfInfo().value?.avatarUrl ?: ""
                }
                FrameworkLogger.info("AboveVideoButtonsFragment", "sendGiftForAnchorRequest toUid:$toUid")
                val user = fragment.liveViewModel().selfInfo()
                ServiceLocator.getService(IGiftService::class.java)?.sendGiftToUserLive(
                    fragment.activity, User(toUid, nick, pic),
                    User(user?.uid ?: 0L, user?.nickname, user?.avatar), object : IGiftRequestCallback<SendGiftResult> {
                        override fun onSuccess(result: SendGiftResult?) {
                            fragment.reportSendGiftResult("10103", true, gift.propsId)
                        }

                        override fun onFail(code: Int, failReason: String?) {
                            fragment.reportSendGiftResult("10103", false, gift.propsId)
                        }
                    }, gift, 2
                )
            } else {
                // The not-enough-coins handler runs only while the fragment is attached to an
                // activity.
                if(fragment.activity != null){
                    fragment.onCoinsNotEnough(gift.pricingList[0].currencyAmount)
                }
            }
        } else {
            ToastUtil.show(R.string.network_error_tip)
        }
    }


}
