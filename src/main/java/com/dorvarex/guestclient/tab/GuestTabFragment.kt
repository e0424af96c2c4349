/*
 * Builds the guest home tabs in code. Every tab is a ScrollView whose single child is a vertical
 * LinearLayout, and the title TextView is that layout's first child. AnchorListFragment fills the
 * rows below the title from CallBeautyViewModel's anchor list and rebuilds them on every update.
 * The other tabs show only the title.
 */
package com.dorvarex.guestclient.tab

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.guestclient.R
import com.dorvarex.guestclient.live.LiveRoomInviteActivity
import com.dorvarex.guestclient.utils.DensityUtils
import com.dorvarex.guestclient.viewmodel.CallBeautyViewModel

/** A home tab's screen: its title over its rows, scrollable. */
abstract class GuestTabFragment(@StringRes private val title: Int) : Fragment() {

    /**
     * AnchorListFragment depends on this exact shape: it casts the ScrollView's child 0 to
     * LinearLayout and treats index 0 of that layout as the title.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(TextView(context).apply {
                    setText(title)
                    gravity = Gravity.CENTER
                })
            })
        }
}

/** The anchors to call, a row each; a tap calls that anchor. */
class AnchorListFragment : GuestTabFragment(R.string.tab_goddess) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProviders.of(this).get(CallBeautyViewModel::class.java).run {
            anchorsLiveData().observe(viewLifecycleOwner, Observer { anchors ->
                ((view as ScrollView).getChildAt(0) as LinearLayout).run {
                    // Keeps the title at index 0 and drops every earlier row, so each new list
                    // replaces the rows instead of adding to them. When only the title is left,
                    // the count is 0 and nothing is removed.
                    removeViews(1, childCount - 1)
                    anchors.forEach { anchor ->
                        addView(TextView(context).apply {
                            text = anchor.nickname
                            setPadding(DensityUtils.dp(16f), DensityUtils.dp(12f), DensityUtils.dp(16f), DensityUtils.dp(12f))
                            setOnClickListener { LiveRoomInviteActivity.start(requireActivity(), anchor.uid) }
                        })
                    }
                }
            })
            // Sent only after the observer is attached. The reply, or an empty list on failure,
            // then rebuilds the rows.
            requestAnchors()
        }
    }

    fun scrollToTop() {
        (view as? ScrollView)?.smoothScrollTo(0, 0)
    }
}

class CardUserFragment : GuestTabFragment(R.string.tab_live_card)

class MatchUserFragment : GuestTabFragment(R.string.tab_matching)

class MyFragment : GuestTabFragment(R.string.tab_mine)
