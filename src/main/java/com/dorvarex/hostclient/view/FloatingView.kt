/*
 * A FrameLayout that shows or hides itself. hide uses GONE, so the view takes no space in the
 * layout.
 */
package com.dorvarex.hostclient.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A view floating over the home tabs. */
class FloatingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
