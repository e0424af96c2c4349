package com.dorvarex.guestclient.tab

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorvarex.guestclient.R

/** A home tab's screen: its title, scrollable. */
abstract class GuestTabFragment(@StringRes private val title: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply {
            addView(TextView(context).apply {
                setText(title)
                gravity = Gravity.CENTER
            })
        }
}

class AnchorListFragment : GuestTabFragment(R.string.tab_goddess) {
    fun scrollToTop() {
        (view as? ScrollView)?.smoothScrollTo(0, 0)
    }
}

class CardUserFragment : GuestTabFragment(R.string.tab_live_card)

class MatchUserFragment : GuestTabFragment(R.string.tab_matching)

class MyFragment : GuestTabFragment(R.string.tab_mine)
