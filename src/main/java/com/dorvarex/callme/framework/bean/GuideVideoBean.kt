/*
 * Holds two nullable, mutable video strings; @Keep keeps shrinkers from removing or renaming it.
 */
package com.dorvarex.callme.framework.bean

import androidx.annotation.Keep

@Keep
data class GuideVideoBean(var firstVideo: String?,
                          var secondVideo: String?)
