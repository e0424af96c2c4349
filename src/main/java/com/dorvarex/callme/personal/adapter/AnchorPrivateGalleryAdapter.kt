/*
 * Binds a list of gallery resources as image tiles, with a play icon on videos. The isAnchor flag
 * picks between two GlideUtils.loadImage overloads with different dp helpers and extra arguments.
 * GuestR is an alias for the same R class, so both paths use the same placeholder drawable.
 */
package com.dorvarex.callme.personal.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.callme.commonresource.utils.ScreenUtils
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.api.bean.Resource
import com.dorvarex.callme.personal.R as GuestR
import com.dorvarex.guestclient.utils.DensityUtils

class AnchorPrivateGalleryAdapter(list: List<Resource>, private val isAnchor: Boolean) :
    BaseQuickAdapter<Resource, BaseViewHolder>(
        R.layout.anchor_gallery_item,
        list
    ) {

    override fun convert(helper: BaseViewHolder, item: Resource) {
        convertResource(helper, item)
    }

    protected fun convertResource(helper: BaseViewHolder, item: Resource) {
        val imgView: ImageView? = helper.getView(R.id.coverIv)
        val resourceType = item.type
        // Type 2 marks a video resource, shown by its thumbnail
        val url =
            if (resourceType == 2) item.thumbnailUrl else item.url
        // Fixed per adapter at construction, so every row uses the same loading path.
        if (isAnchor) {
            GlideUtils.loadImage(
                imgView,
                url,
                R.drawable.default_coins,
                ScreenUtils.dpToPx(6f),
                0
            )
        } else {
            GlideUtils.loadImage(
                imgView,
                url,
                GuestR.drawable.default_coins,
                DensityUtils.dp(6f),
                2,
                0,
                0
            )

        }
        // Set on every bind so a recycled row never keeps the icon from a previous video.
        helper.setVisible(
            R.id.playIconIv,
            resourceType == 2
        )
    }
}
