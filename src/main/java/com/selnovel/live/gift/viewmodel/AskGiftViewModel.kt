/*
 * Opens GiftDialog for the asked-for user with its flag set to true, where the gift bar passes
 * false, under the same GiftDialog tag.
 */
package com.selnovel.live.gift.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.selnovel.live.gift.bean.User
import com.selnovel.live.gift.dialog.GiftDialog

/**
 * Opens the ask-gift dialog: [toUser] would love a gift, sent as an IM gift.
 */
class AskGiftViewModel : ViewModel() {
    fun askGift(activity: FragmentActivity, toUser: User) {
        GiftDialog.newInstance(toUser, true).show(activity.supportFragmentManager, GiftDialog.TAG)
    }
}
