/*
 * For each non-null user info, requests the anchor details by that uid if the view model has none
 * yet, then refreshes the anchor views, actions and status. A null value is ignored.
 */
package com.dorvarex.live.video

import androidx.lifecycle.Observer
import com.dorvarex.live.LiveViewModel
import com.yy.liveplatform.proto.nano.LpfUser

class UserInfoObserver(private val model: LiveViewModel, private val fragment: AboveVideoButtonsFragment) : Observer<LpfUser.UserInfo> {
    override fun onChanged(t: LpfUser.UserInfo?) {
        onUserInfoChanged(t)
    }

    fun onUserInfoChanged(t: LpfUser.UserInfo?) {
        if (t != null) {
            if (model.anchorInfo().value == null) fragment.requestAnchorInfo(t.uid)
        }

        if (t != null) {
            fragment.refreshAnchorViews()
            fragment.refreshAnchorActions()
            fragment.refreshAnchorStatus()
        }
    }

}
