/*
 * Callback through which a video url lookup answers with one string.
 */
package com.dorvarex.callme.personal.callback

interface GetUrlCallback {
    /** A frame image url for the video, or the video url itself when no frame could be had. */
    fun getUrl(videoUrl: String)
}
