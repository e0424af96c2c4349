/*
 * Plays gift animations in an SVGAImageView added to an activity container, paced by its own
 * GiftAnimViewModel. showGift creates the player, adds it hidden and then queues the event. While
 * a gift plays, the view model's callback shows the player and plays the gift's icon from the gift
 * service, and it hides the player once the queue is empty.
 */
package com.selnovel.live.gift.svgagift

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.viewmodel.GiftAnimViewModel
import com.opensource.svgaplayer.SVGAImageView
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent

/**
 * The full-screen gift player: an SVGAImageView put first in its container with this object as its
 * tag, so a later gift finds and reuses it. It shows the playing gift while one plays.
 */
open class SVGAGiftView {
    private var player: SVGAImageView? = null
    private val anim = GiftAnimViewModel { event ->
        player?.visibility = if (event == null) View.GONE else View.VISIBLE
        // The playing gift's source from the gift catalogue.
        event?.let { player?.play(ServiceLocator.getService(IGiftService::class.java)?.getGiftIcon(it.giftBroInfo.propsId)) }
    }

    fun viewModel(): GiftAnimViewModel? = anim

    /** Puts the idle player into [containerId] of [context], an activity. */
    fun showGift(context: Context, containerId: Int) {
        // A context that is not an activity, or a missing container, leaves the current player in
        // place.
        val container = (context as? Activity)?.findViewById<ViewGroup>(containerId) ?: return
        player = SVGAImageView(context).also {
            it.tag = this
            it.visibility = View.GONE
            // Index 0 draws the player beneath the container's other children.
            container.addView(it, 0)
        }
    }

    fun showGift(containerId: Int, activity: FragmentActivity, event: GiftBroadcastInfoEvent) {
        showGift(activity, containerId)
        anim.giftBroadcastInfo(event)
    }
}

class SVGAGiftLiveView : SVGAGiftView()

class SVGAGiftImView : SVGAGiftView()
