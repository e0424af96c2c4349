/*
 * Shows a short dark text bubble in a PopupWindow over an activity's window. The context is
 * unwrapped to its Activity because the popup is anchored to that activity's decor view.
 */
package com.dorvarex.callme.commonresource.dialog

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvarex.callme.framework.util.GlobalPopupSwitch

object TipsPopup {
    /**
     * Shows [tip] in a bubble at screen pixel ([x], [y]) unless global popups are off; it closes
     * on an outside touch, or after [duration] ms if > 0.
     */
    fun show(context: Context, x: Int, y: Int, tip: String?, duration: Long) {
        if (!GlobalPopupSwitch.popupsEnabled) return
        var activity = context
        // Walks ContextWrapper bases down to the Activity; a context with no Activity beneath it
        // ends in a failing cast.
        while (activity !is Activity) activity = (activity as ContextWrapper).baseContext
        val text = TextView(context).apply {
            this.text = tip
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC000000.toInt())
            setPadding(24, 12, 24, 12)
        }
        val popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isOutsideTouchable = true
        // NO_GRAVITY makes x and y offsets from the window's top left.
        popup.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, x, y)
        // The delayed dismiss is posted through the text view, so it runs on the UI thread.
        if (duration > 0) text.postDelayed({ popup.dismiss() }, duration)
    }
}
