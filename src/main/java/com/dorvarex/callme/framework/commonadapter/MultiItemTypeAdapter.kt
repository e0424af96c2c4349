/*
 * Delegates must be added before the adapter is shown, and their order decides which one claims an
 * item. datas is held by reference, so changes to that list need the usual notify calls.
 */
package com.dorvarex.callme.framework.commonadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Each row is drawn by the first delegate that takes its item; the view type is that delegate's index. */
open class MultiItemTypeAdapter<T>(private val context: Context, private val datas: List<T>) :
    RecyclerView.Adapter<CommonViewHolder>() {
    private val delegates = ArrayList<ItemViewDelegate<T>>()

    fun addItemViewDelegate(delegate: ItemViewDelegate<T>) = delegates.add(delegate)

    /**
     * Every item must be claimed by some delegate: otherwise the type is -1 and the lookup in
     * onCreateViewHolder fails.
     */
    override fun getItemViewType(position: Int) = delegates.indexOfFirst { it.isForViewType(datas[position], position) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommonViewHolder(LayoutInflater.from(context).inflate(delegates[viewType].getItemViewLayoutId(), parent, false))

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) =
        delegates[holder.itemViewType].convert(holder, datas[position], position)

    override fun getItemCount() = datas.size
}
