/*
 * Gives the indicator views click handlers that report their position in the list to a replaceable
 * OnTabClickListener. The default listener only selects that tab, and a subclass can override
 * onTabClick to step in.
 */
package com.dorvarex.hostclient.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentTabHost

/** A fragment tab host whose indicator clicks go through an [OnTabClickListener]. */
class HomeFragmentTabHost(context: Context, attrs: AttributeSet?) : FragmentTabHost(context, attrs) {

    open class OnTabClickListener {
        /** Switches to the clicked tab. */
        open fun onTabClick(tabHost: HomeFragmentTabHost, v: View, position: Int) {
            tabHost.currentTab = position
        }
    }

    private var onTabClickListener = OnTabClickListener()

    fun setOnTabClickListener(listener: OnTabClickListener) {
        onTabClickListener = listener
    }

    /** Routes clicks on [indicators], given in tab order, to the listener. */
    fun bindIndicators(indicators: List<View>) {
        // Each handler captures its index, so the list must follow the tab order. A listener set
        // after binding still receives the clicks, because the field is read on each click.
        indicators.forEachIndexed { position, v ->
            v.setOnClickListener { onTabClickListener.onTabClick(this, it, position) }
        }
    }
}
