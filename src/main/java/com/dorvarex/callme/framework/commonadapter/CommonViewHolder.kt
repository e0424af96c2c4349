/*
 * Binds row views by id: each helper looks its view up with findViewById on every call, and
 * nothing is cached. getView's type is not checked, so asking for the wrong view class fails where
 * the view is used, and setChecked needs a view that implements Checkable.
 */
package com.dorvarex.callme.framework.commonadapter

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> getView(viewId: Int): V = itemView.findViewById(viewId)

    fun setText(viewId: Int, text: CharSequence?) {
        getView<TextView>(viewId).text = text
    }

    fun setImageResource(viewId: Int, resId: Int) = getView<ImageView>(viewId).setImageResource(resId)

    fun setChecked(viewId: Int, checked: Boolean) {
        (getView<View>(viewId) as Checkable).isChecked = checked
    }
}
