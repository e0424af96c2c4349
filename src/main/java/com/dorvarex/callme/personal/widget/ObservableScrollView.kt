/*
 * A ScrollView that forwards every scroll offset change to one optional listener, after the
 * ScrollView's own handling has run.
 */
package com.dorvarex.callme.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Only one listener is held; setting another replaces it, and with none set, scroll changes
     * are not reported.
     */
    private var scrollListener: OnObservableScrollViewListener? = null

    constructor(context: Context?) : this(context, null, 0)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setOnObservableScrollViewListener(onObservableScrollViewListener: OnObservableScrollViewListener) {
        this.scrollListener = onObservableScrollViewListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onObservableScrollViewListener(l, t, oldl, oldt)
    }

    interface OnObservableScrollViewListener {
        /**
         * Receives the new and previous horizontal and vertical scroll offsets.
         */
        fun onObservableScrollViewListener(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
