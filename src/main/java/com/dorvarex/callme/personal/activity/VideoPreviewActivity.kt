/*
 * Shows one video full-screen by putting a PlayVideoFragment over the activity's content root.
 * start() passes the video URL and thumbnail URL as intent extras, and onCreate reads them back
 * under the same keys. An empty URL closes the screen at once.
 */
package com.dorvarex.callme.personal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.platform.BaseActivity
import com.dorvarex.callme.personal.fragment.PlayVideoFragment

class VideoPreviewActivity : BaseActivity() {

    /**
     * The extra keys written here must match the ones read in onCreate, or the screen finishes
     * right away.
     */
    companion object Launcher {
        fun start(context: Context, url: String, thumbnailUrl: String) {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("video_url", url)
            intent.putExtra("video_url_thumbnail", thumbnailUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val url = intent.getStringExtra("video_url")
        // The thumbnail is not checked and may be null when it reaches the fragment.
        val videoThumbnail = intent.getStringExtra("video_url_thumbnail")
        // isEmpty is true for both null and "", so either case finishes the activity without
        // adding a fragment.
        if (TextUtils.isEmpty(url)) {
            FrameworkLogger.i("VideoPreviewActivity", "VideoPreviewActivity url is null")
            finish()
        } else if (savedInstanceState == null) {
            FrameworkLogger.i("VideoPreviewActivity", "VideoPreviewActivity url $url")
            // The fragment fills the window's content root, so no layout is inflated; a recreated
            // screen gets it back from the saved state. commitAllowingStateLoss avoids an
            // exception if state was already saved.
            supportFragmentManager.beginTransaction().add(android.R.id.content,
                    PlayVideoFragment.newInstance(url, videoThumbnail, true), "PlayVideoFragment2")
                    .commitAllowingStateLoss()
        }
    }


}
