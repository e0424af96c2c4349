/*
 * A dialog fragment base that asks subclasses for a tag and lets dismiss be called before the
 * dialog has been shown.
 */
package com.dorvarex.callme.framework.widget.dialog

import androidx.fragment.app.DialogFragment

abstract class BaseDialog : DialogFragment() {
    abstract fun dialogTag(): String

    /** Does nothing for a dialog that was never shown. */
    @Suppress("DEPRECATION")
    override fun dismiss() {
        if (fragmentManager != null) super.dismiss()
    }
}
