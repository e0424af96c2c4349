package com.dorvarex.callme.framework.platform

import tv.athena.platform.components.AeFragmentActivity

/** The app's activities' base. */
open class BaseActivity : AeFragmentActivity()
