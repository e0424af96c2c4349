/*
 * The guest module's contract with the home screen.
 */
package com.dorvarex.guestclient

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The guest side's home tabs and the home-screen actions on them. */
interface IGuestClientService {
    /**
     * Exposes classes rather than instances, so the caller decides when and how each tab fragment
     * is created.
     */
    val anchorListFragmentCls: Class<out Fragment>
    val cardUserFragmentCls: Class<out Fragment>
    val matchUserFragmentCls: Class<out Fragment>
    val myFragmentCls: Class<out Fragment>

    /** Scrolls the anchor list back to the top. */
    fun doubleClickBack2Top(activity: FragmentActivity)

    /** After a call to [uid] went unanswered, offers other anchors. */
    fun checkShowRecommendDialog(activity: FragmentActivity, uid: Long)
}
