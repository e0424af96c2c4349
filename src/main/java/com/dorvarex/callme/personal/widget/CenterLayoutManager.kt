/*
 * Centers the target item in the RecyclerView when smoothScrollToPosition is called, by starting a
 * private smooth scroller built fresh for each call with the requested position as its target.
 * That scroller measures by item centers instead of edges and shortens the scroll animation.
 */
package com.dorvarex.callme.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val centerSmoothScroller = CenterSmoothScroller(recyclerView.context).apply {
            targetPosition = position
        }
        startSmoothScroll(centerSmoothScroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Offset between the box center and the view center: box 0..1000 and view 200..400
            // give 500 - 300 = 200. snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // At 480 dpi the speed below is 0.3125 ms per pixel, so 1000 px gives about 313 ms
            // before the cap.
            val time = super.calculateTimeForScrolling(dx)
            return if (time > 100) 100 else time  // set local max time for scrolling
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 150f / displayMetrics.densityDpi // milliseconds per pixel
        }
    }
}
