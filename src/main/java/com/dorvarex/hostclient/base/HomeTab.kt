/*
 * An ImageView used as a tab indicator. CENTER_INSIDE scales its icon down to fit and never
 * enlarges or crops it.
 */
package com.dorvarex.hostclient.base

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

/** A home tab's indicator: its icon. */
class HomeTab(context: Context) : ImageView(context) {

    init {
        scaleType = ScaleType.CENTER_INSIDE
    }

    fun setIcon(@DrawableRes resId: Int) {
        setImageResource(resId)
    }
}
