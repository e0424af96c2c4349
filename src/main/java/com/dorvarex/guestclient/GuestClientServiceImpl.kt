/*
 * Gives the home screen the fragment classes of its four tabs and carries out two actions against
 * the fragments currently attached to an activity.
 */
package com.dorvarex.guestclient

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorvarex.guestclient.tab.AnchorListFragment
import com.dorvarex.guestclient.tab.CardUserFragment
import com.dorvarex.guestclient.tab.MatchUserFragment
import com.dorvarex.guestclient.tab.MyFragment
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IGuestClientService::class)
class GuestClientServiceImpl : IGuestClientService {
    override val anchorListFragmentCls = AnchorListFragment::class.java
    override val cardUserFragmentCls = CardUserFragment::class.java
    override val matchUserFragmentCls = MatchUserFragment::class.java
    override val myFragmentCls = MyFragment::class.java

    override fun doubleClickBack2Top(activity: FragmentActivity) {
        // Only AnchorListFragment instances in the activity's own fragment manager are scrolled;
        // child fragments nested inside other fragments are not searched, and if none are attached
        // nothing happens.
        activity.supportFragmentManager.fragments.filterIsInstance<AnchorListFragment>().forEach { it.scrollToTop() }
    }

    /** Shown only for a known anchor: its list offers the others. */
    override fun checkShowRecommendDialog(activity: FragmentActivity, uid: Long) {
        // Every non-zero uid shows the same tip, because the uid is used only to decide whether to
        // show it.
        if (uid == 0L) {
            return
        }
        // A plain alert whose OK button only dismisses it.
        AlertDialog.Builder(activity)
            .setMessage(R.string.recommend_anchor_tip)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
