/*
 * When the observed flag becomes true, switches the like button's left icon to the selected
 * drawable and sets the view model's like state to true. A false or null value does nothing.
 */
package com.dorvarex.live.video

import android.widget.TextView
import androidx.lifecycle.Observer
import com.dorvarex.live.LiveViewModel
import com.dorvarex.live.R

class LikeSelectedObserver(private val model: LiveViewModel, private val fragment: AboveVideoButtonsFragment) : Observer<Boolean> {

    override fun onChanged(t: Boolean?) {
        updateLikeIcon(t)
    }

    fun updateLikeIcon(t: Boolean?) {
        if (t == true) {
            val drawable = fragment.resources.getDrawable(R.drawable.love_select)
            (fragment.findCachedViewById(R.id.like) as TextView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            model.likeState().value = true
        }
    }

}
