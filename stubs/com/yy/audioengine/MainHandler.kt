// Stand-in for the audio engine's MainHandler: one Handler on the main looper.
package com.yy.audioengine

import android.os.Handler
import android.os.Looper

class MainHandler private constructor() : Handler(Looper.getMainLooper()) {
    companion object {
        private val handler by lazy { MainHandler() }

        @JvmStatic
        fun getInstance(): MainHandler = handler
    }
}
