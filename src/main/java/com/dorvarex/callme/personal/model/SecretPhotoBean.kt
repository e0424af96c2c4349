/*
 * A read-only view of a gallery media item: its kind, its address and its blur state.
 */
package com.dorvarex.callme.personal.model

interface SecretPhotoBean {
    /** 1 is a photo, anything else a video. */
    fun type(): Int
    fun url(): String?
    fun isBlur(): Boolean
}
