/*
 * Maps a gallery Resource to a page fragment: type 2 counts as a video, and anything else, null
 * included, as a photo; a null url becomes an empty string.
 */
package com.dorvarex.callme.personal.fragment

import androidx.fragment.app.Fragment
import com.dorvarex.callme.personal.api.bean.Resource
import com.dorvarex.callme.personal.widget.PageBrowserView

/**
 * One gallery page is the page browser on the resource: a photo, or a video with its cover and play button.
 */
object AnchorGalleryPreviewItemFragment {
    fun newInstance(resource: Resource): Fragment =
        PageBrowserView.newInstance(resource.type == 2, resource.url ?: "", resource.thumbnailUrl)
}
