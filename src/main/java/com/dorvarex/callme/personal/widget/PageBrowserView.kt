/*
 * Shows one media page: a photo, or for a video its thumbnail with a play button. newInstance
 * stores isVideo, url and urlThumbnail as arguments, onCreate copies them into fields, and
 * onViewCreated picks what to load into the photo view. A loading layout stays visible until the
 * image loader reports success or failure, a frame lookup returns the same url, or the view is
 * destroyed; tapping play adds a video fragment into the video container.
 */
package com.dorvarex.callme.personal.widget

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.callback.GetUrlCallback
import com.dorvarex.callme.personal.fragment.PlayVideoFragment
import com.dorvarex.callme.personal.utils.VideoUrlUtils

class PageBrowserView : Fragment() {

    /**
     * Layout inflated from the loading stub; stays null until initLoadingView inflates it.
     */
    private var loadingView: View? = null

    private var isVideo: Boolean = false
    private var url: String = ""
    private var urlThumbnail: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty url, an empty thumbnail and false, so a fragment
        // created without newInstance is treated as a photo page with an empty url.
        url = arguments?.getString("url") ?: ""
        urlThumbnail = arguments?.getString("urlThumbnail") ?: ""
        isVideo = arguments?.getBoolean("isVideo") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_page_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLoadingView()
        // The play button is shown only for videos.
        this.view?.findViewById<FrameLayout>(R.id.page_paly_video_iv)?.run {
            visibility = if (isVideo) View.VISIBLE else View.GONE
        }
        if (isVideo) {
            setupPlayButton(url)
            setDefaultBgVisible(true)
            // With no thumbnail, a frame url is fetched from the video. The default background is
            // swapped out only when a different url comes back. Otherwise the background stays,
            // nothing is loaded and the loading view is hidden.
            if (TextUtils.isEmpty(urlThumbnail)) {
                // The callback checks view before hideLoading because hideLoading calls
                // requireView, which throws once the view is gone; the other branch uses view?.
                // lookups, which simply do nothing then.
                VideoUrlUtils.fetch(requireContext(), url, object : GetUrlCallback {
                    override fun getUrl(videoUrl: String) {
                        FrameworkLogger.log("BrowserPhotoFragment", "frameUrl:$videoUrl")
                        if (videoUrl != url) {
                            setDefaultBgVisible(false)
                            loadImage(videoUrl)
                        } else if (view != null) {
                            hideLoading()
                        }
                    }
                })
            } else {
                loadImage(urlThumbnail)
            }
        } else {
            loadImage(url)
        }
    }

    private fun initLoadingView() {
        requireView().findViewById<ViewStub>(R.id.layout_loading).run {
            // A ViewStub that has not been inflated still has a parent; after inflate() it is
            // removed from the hierarchy, so a stub without a parent means the loading layout
            // already exists and is only hidden.
            if (parent != null) {
                loadingView = inflate()
            } else {
                loadingView?.visibility = View.INVISIBLE
            }
        }
    }

    private fun hideLoading() {
        requireView().findViewById<LottieAnimationView>(R.id.loadingAnimationView).run {
            // stop the loading animation before hiding the loading layout
            if (isAnimating) {
                cancelAnimation()
            }
        }
        loadingView?.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideLoading()
    }

    private fun loadImage(url: String) {
        // Does nothing when the view is gone; otherwise the loading layout is hidden on either
        // load success or failure.
        view?.findViewById<ImageView>(R.id.page_photo_iv)?.run {
            GlideUtils.load(this, url, object : GlideUtils.OnLoadResultListener {
                override fun onThumbSuccess() {
                    TODO("not implemented")
                }

                override fun onFailed() {
                    hideLoading()
                }

                override fun onSuccess() {
                    hideLoading()
                }
            })
        }
    }

    private fun setDefaultBgVisible(visible: Boolean) {
        if (visible) {
            view?.findViewById<ImageView>(R.id.defaultPhotoBg)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView>(R.id.defaultPhotoBg)?.visibility = View.GONE
        }
    }

    private fun setupPlayButton(url: String) {
        view?.findViewById<FrameLayout>(R.id.page_paly_video_iv)?.run {
            setOnClickListener(View.OnClickListener {
                // Adds the video fragment with the fragment's current urlThumbnail field and the
                // url passed in, under a fixed tag, into the child fragment manager.
                childFragmentManager.beginTransaction()
                    .add(
                        R.id.videoLayout,
                        PlayVideoFragment.newInstance(url, urlThumbnail),
                        "PlayVideoFragment2"
                    )
                    .commit()
            })
        }
    }

    companion object {
        /**
         * A null urlThumbnail is stored as null and read back as an empty string in onCreate,
         * which sends a video through the frame lookup.
         */
        fun newInstance(isVideo: Boolean, url: String, urlThumbnail: String? = ""): Fragment {
            return PageBrowserView().apply {
                Bundle().apply {
                    putString("url", url)
                    putString("urlThumbnail", urlThumbnail)
                    putBoolean("isVideo", isVideo)
                }.also {
                    arguments = it
                }
            }
        }
    }
}
