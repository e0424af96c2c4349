/*
 * Builds its whole UI in onCreateView from the arguments that newInstance sets: the receiver, and
 * whether the dialog asks for a gift. It starts one gift load, IM or live, whose answer fills both
 * the gifts list and the adapter, and each tap sends the gift at the tapped position through
 * IGiftService. A successful send closes the dialog, and any failure only shows a toast.
 */
package com.selnovel.live.gift.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.R
import com.selnovel.live.gift.bean.User
import com.selnovel.live.gift.viewmodel.GiftBarViewModel
import com.dorvarex.callme.framework.util.UserIdProvider
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import tv.athena.core.axis.ServiceLocator
import tv.athena.util.toast.ToastUtil

/**
 * The gift list; a tap sends that gift to the user the dialog was opened for: in the live channel
 * through the activity's gift bar, or as an IM gift when the dialog asks for a gift.
 */
class GiftDialog : DialogFragment() {
    /**
     * Holds the loaded gifts in adapter order, so a list position indexes it.
     */
    private val gifts = ArrayList<GiftInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // Rebuilt from the arguments, so the receiver survives recreation; a missing uid reads as
        // 0.
        val toUser = User(args.getLong(KEY_UID), args.getString(KEY_NICK), args.getString(KEY_AVATAR))
        val ask = args.getBoolean(KEY_ASK)
        val service = ServiceLocator.getService(IGiftService::class.java)
        dialog?.setTitle(getString(if (ask) R.string.gift_ask_title else R.string.gift_send_title, toUser.nickname))
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        val loaded = object : IGiftRequestCallback<LoadAllGiftResult> {
            override fun onSuccess(result: LoadAllGiftResult?) {
                gifts.addAll(result?.giftInfoList.orEmpty())
                // Each row shows the name and the first price's currencyAmount, or 0 when there is
                // no pricing: a gift named Rose priced 10 shows "Rose  10".
                adapter.addAll(gifts.map { "${it.name}  ${it.pricingList.firstOrNull()?.currencyAmount ?: 0}" })
            }

            override fun onFail(code: Int, failReason: String?) = ToastUtil.show(failReason)
        }
        val sent = object : IGiftRequestCallback<SendGiftResult> {
            // dismissAllowingStateLoss lets the dialog close even when the callback arrives after
            // state was saved.
            override fun onSuccess(result: SendGiftResult?) = dismissAllowingStateLoss()

            override fun onFail(code: Int, failReason: String?) = ToastUtil.show(failReason)
        }
        // Asking loads the IM list and sending loads the live list; the same flag picks the send
        // call on tap.
        if (ask) service?.loadAllGiftIm(loaded) else service?.loadAllGiftLive(activity, loaded)
        return ListView(inflater.context).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                if (ask) {
                    service?.sendGiftToUserIm(toUser, sent, gifts[position])
                } else {
                    // sendFrom comes from the activity-scoped GiftBarViewModel, so the screen that
                    // opened the dialog decides it.
                    val sendFrom = ViewModelProviders.of(requireActivity()).get(GiftBarViewModel::class.java).data.sendFrom
                    // The sender is the current user id with no nickname or avatar.
                    service?.sendGiftToUserLive(activity, toUser, User(UserIdProvider.getUserId(), null, null), sent, gifts[position], sendFrom)
                }
            }
        }
    }

    companion object {
        const val TAG = "GiftDialog"
        private const val KEY_UID = "uid"
        private const val KEY_NICK = "nickname"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_ASK = "ask"

        fun newInstance(toUser: User, ask: Boolean) = GiftDialog().apply {
            arguments = Bundle().apply {
                putLong(KEY_UID, toUser.uid)
                putString(KEY_NICK, toUser.nickname)
                putString(KEY_AVATAR, toUser.avatar)
                putBoolean(KEY_ASK, ask)
            }
        }
    }
}
