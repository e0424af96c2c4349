/*
 * Reveals the skip button and wires its click to restart matching. The click reports match step 17
 * from the restart callback and reports event 10129 straight away. The run also widens the
 * button's touch area through its parent.
 */
package com.dorvarex.live.video

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.live.R
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.utils.DimenUtils

class SkipButtonTouchRunnable(private val fragment: AboveVideoButtonsFragment) : Runnable {
    override fun run() {
        (fragment.findCachedViewById(R.id.skip_bt) as TextView).run {
            visibility = View.VISIBLE
            setOnClickListener {
                FrameworkLogger.debug("AboveVideoButtonsFragment"," clicked skip btn, start match again " )
                fragment.liveViewModel().restartMatch {
                    fragment.matchReporter().reportStep(17)
                }
                ServiceLocator.getService(IEventReporter::class.java)?.reportEvent("10129", "0001", null)
            }

            // 扩大跳过按钮的点击区域
            Rect().also { r ->
                getHitRect(r)
                // The hit rectangle grows by 8dp on the top, right and bottom, while the left edge
                // stays unchanged. The TouchDelegate is set only when the parent is a View, and it
                // replaces any delegate that parent already had.
                val extra = DimenUtils.dp2px(8f)
                with(r) {
                    top -= extra
                    right += extra
                    bottom += extra
                }
                (parent as? View)?.touchDelegate = TouchDelegate(r, this)
            }
        }
    }
}
