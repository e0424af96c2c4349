package com.dorvarex.callme.framework.platform

import androidx.fragment.app.FragmentActivity

/** The app's activities' base. */
open class BaseActivity : FragmentActivity()
