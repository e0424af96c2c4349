/*
 * A delegate claims items, names the layout to inflate, and binds items into it.
 */
package com.dorvarex.callme.framework.commonadapter

/** One row type of a [MultiItemTypeAdapter]. */
interface ItemViewDelegate<T> {
    fun getItemViewLayoutId(): Int

    fun isForViewType(t: T?, position: Int): Boolean

    fun convert(holder: CommonViewHolder, item: T?, position: Int)
}
