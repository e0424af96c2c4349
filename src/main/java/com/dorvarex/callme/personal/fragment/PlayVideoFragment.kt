/*
 * Builds its whole view in code: a black frame holding a VideoView with a full-size cover image
 * stacked above it. Every input comes from the arguments bundle written by newInstance, which
 * holds url, thumbnailUrl and fullScreen. Both the completion and error listeners go through
 * close, which reads fullScreen again each time it is called.
 */
package com.dorvarex.callme.personal.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.dorvarex.callme.framework.glide.GlideUtils

/**
 * Plays the url in a VideoView, the thumbnail covering it until playback starts. At the end (or
 * on an error) the full-screen preview closes its activity, an embedded player removes itself.
 */
class PlayVideoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val videoView = VideoView(requireContext())
        val cover = ImageView(requireContext())
        GlideUtils.loadImage(cover, arguments?.getString("thumbnailUrl"))
        // Playback starts only from this callback, once the source is prepared; setVideoURI alone
        // only begins loading.
        videoView.setOnPreparedListener {
            cover.visibility = View.GONE
            videoView.start()
        }
        videoView.setOnCompletionListener { close() }
        videoView.setOnErrorListener { _, _, _ ->
            close()
            true
        }
        videoView.setVideoURI(Uri.parse(arguments?.getString("url")))
        return FrameLayout(requireContext()).apply {
            setBackgroundColor(Color.BLACK)
            val match = ViewGroup.LayoutParams.MATCH_PARENT
            addView(videoView, FrameLayout.LayoutParams(match, match, Gravity.CENTER))
            // Added after the VideoView, so it is drawn on top of it.
            addView(cover, FrameLayout.LayoutParams(match, match))
        }
    }

    private fun close() {
        if (arguments?.getBoolean("fullScreen") == true) {
            activity?.finish()
        } else {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, for example when playback ends while the app is in the background.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        /**
         * fullScreen defaults to false, the embedded case.
         */
        fun newInstance(url: String?, thumbnailUrl: String?, fullScreen: Boolean = false): Fragment {
            return PlayVideoFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("thumbnailUrl", thumbnailUrl)
                    putBoolean("fullScreen", fullScreen)
                }
            }
        }
    }
}
