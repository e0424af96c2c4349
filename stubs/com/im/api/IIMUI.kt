// Stand-in for the IM module's UI entry: the message tab's fragment and the "likes me" unread count.
package com.im.api

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import tv.athena.core.axis.AxisProvider

interface IIMUI {
    val mainFragmentCls: Class<out Fragment>
    fun loadLikeMeUnreadNum(activity: Activity)
}

/** The message tab: an empty conversation list. */
class IMMainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = View(inflater.context)
}

object IMUI : IIMUI {
    /** How many unread-count loads were asked for. */
    var loads = 0

    override val mainFragmentCls: Class<out Fragment> = IMMainFragment::class.java

    override fun loadLikeMeUnreadNum(activity: Activity) {
        loads++
    }
}

class `IIMUI$$AxisBinder` : AxisProvider<IIMUI> {
    override fun buildAxisPoint(clazz: Class<IIMUI>): IIMUI = IMUI
}
