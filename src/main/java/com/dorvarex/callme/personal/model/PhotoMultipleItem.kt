/*
 * A tile model for a multi-type list adapter; getItemType returns the itemType given to the
 * constructor, and the adapter uses it to pick the tile layout.
 */
package com.dorvarex.callme.personal.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A gallery list tile: item type 1 is the "add" tile, 2 a resource whose type is 1 (photo) or 2 (video).
 */
class PhotoMultipleItem(private val itemType: Int, val url: String? = null, val type: Int = 1) : MultiItemEntity {
    override fun getItemType(): Int = itemType
}
