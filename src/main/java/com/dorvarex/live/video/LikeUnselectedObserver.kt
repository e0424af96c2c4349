/*
 * When the observed flag becomes true, switches the like icon to the unselected drawable and sets
 * the like state to false, so true here means unliked. A false or null value does nothing.
 */
package com.dorvarex.live.video

import android.widget.TextView
import androidx.lifecycle.Observer
import com.dorvarex.live.LiveViewModel
import com.dorvarex.live.R

class LikeUnselectedObserver(private val model: LiveViewModel, private val fragment: AboveVideoButtonsFragment) : Observer<Boolean> {

    override fun onChanged(t: Boolean?) {
        updateLikeIcon(t)
    }

    fun updateLikeIcon(t: Boolean?) {
        if (t == true) {
            val drawable = fragment.resources.getDrawable(R.drawable.love_not_select)
            (fragment.findCachedViewById(R.id.like) as TextView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            model.likeState().value = false
        }
    }

}
