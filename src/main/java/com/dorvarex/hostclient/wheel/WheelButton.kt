/*
 * A TextView whose background switches between two drawables when pressed. It also hides a
 * separate hint view while it is held.
 */
package com.dorvarex.hostclient.wheel

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes

/** The wheel's centre button: its background and its touch hint follow the press. */
class WheelButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var touchView: View? = null

    /** [view] hints "tap here" and hides while the button is held. */
    fun setTouchView(view: View) {
        touchView = view
    }

    fun setBgId(@DrawableRes normal: Int, @DrawableRes pressed: Int) {
        background = StateListDrawable().apply {
            // The pressed state is added first because StateListDrawable uses the first state that
            // matches. The empty state matches everything, so it has to stay last.
            addState(intArrayOf(android.R.attr.state_pressed), context.getDrawable(pressed))
            addState(intArrayOf(), context.getDrawable(normal))
        }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // INVISIBLE keeps the hint's space, so the layout does not shift during a press.
        touchView?.visibility = if (pressed) View.INVISIBLE else View.VISIBLE
    }
}
