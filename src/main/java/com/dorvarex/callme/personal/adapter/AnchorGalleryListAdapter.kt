/*
 * Binds a two-column grid of gallery tiles plus an "add" tile. Tile size is computed once from the
 * screen width when the adapter is built, and every tile of either type gets the same height.
 */
package com.dorvarex.callme.personal.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.callme.commonresource.utils.ScreenUtils
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.model.PhotoMultipleItem

class AnchorGalleryListAdapter(list: MutableList<PhotoMultipleItem>) :
    BaseMultiItemQuickAdapter<PhotoMultipleItem, BaseViewHolder>(list) {

    /**
     * With a 1080px-wide screen at 3x density, 32dp is 96px, so the width is (1080 - 96) / 2 =
     * 492.
     */
    private var itemWidth: Int =
        (ScreenUtils.getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(32f)) / 2
    /**
     * Keeps a 164:226 width-to-height ratio; 492 * 226 / 164 = 678. The multiply runs before the
     * integer divide so little precision is lost.
     */
    private var itemHeight: Int = itemWidth * 226 / 164

    init {
        // Item types: 1 = "add" entry, 2 = gallery entry
        addItemType(1, R.layout.anchor_gallery_list_add_item)
        addItemType(2, R.layout.anchor_gallery_list_item)
    }

    override fun convert(helper: BaseViewHolder, item: PhotoMultipleItem?) {
        convertItem(helper, item)
    }

    /**
     * Only the view type decides what is bound; types other than 1 and 2 are left untouched.
     */
    protected fun convertItem(helper: BaseViewHolder, item: PhotoMultipleItem?) {
        when (helper.itemViewType) {
            2 -> {
                val imgView: ImageView? = helper.getView(R.id.coverIv)
                imgView?.layoutParams?.height = itemHeight

                GlideUtils.loadImage(
                    imgView,
                    item!!.url,
                    R.drawable.default_coins,
                    ScreenUtils.dpToPx(6f),
                    0
                )
                // Type 2 marks a video resource
                helper.setVisible(R.id.playIconIv, item.type == 2)
            }

            // The add tile is only resized; no item data is bound to it.
            1 -> {
                val imgView: ImageView? = helper.getView(R.id.addBackgroundIv)
                imgView?.layoutParams?.height = itemHeight
            }
        }
    }

}
