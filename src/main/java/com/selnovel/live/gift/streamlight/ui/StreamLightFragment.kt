/*
 * Shows one gift broadcast at a time as a text banner, paced by its own GiftAnimViewModel.
 * showGift puts this fragment into the container under its tag and then queues the event. Each
 * change of the playing gift re-renders from anim.playing, and onViewCreated renders once more, so
 * a view created later catches up with a gift already playing.
 */
package com.selnovel.live.gift.streamlight.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnovel.live.gift.R
import com.selnovel.live.gift.viewmodel.GiftAnimViewModel
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent

/**
 * The stream light: a banner naming the sender, gift and count of each gift broadcast in turn.
 * It sits in its container under [fragmentTag], where the gift service finds it again.
 */
open class StreamLightFragment(private val fragmentTag: String) : Fragment() {
    private val anim = GiftAnimViewModel { render() }

    fun viewModel(): GiftAnimViewModel? = anim

    fun showGift(containerId: Int, activity: FragmentActivity, event: GiftBroadcastInfoEvent) {
        // The synchronous commit attaches the fragment before the event is queued, and the
        // state-loss variant allows it after state is saved.
        activity.supportFragmentManager.beginTransaction().replace(containerId, this, fragmentTag).commitNowAllowingStateLoss()
        anim.giftBroadcastInfo(event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = TextView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = render()

    private fun render() {
        // Without a view, before creation or after destruction, the render is skipped while the
        // queue keeps running.
        val text = view as? TextView ?: return
        val info = anim.playing?.giftBroInfo
        text.visibility = if (info == null) View.GONE else View.VISIBLE
        text.text = info?.let { getString(R.string.gift_stream_light, it.senderNick, it.propsName, it.count) }
    }
}

/**
 * These no-argument subclasses supply the tag, and the fragment framework needs a no-argument
 * constructor to recreate a fragment.
 */
class StreamLightLiveFragment : StreamLightFragment(tag()) {
    companion object {
        fun tag() = "TAG_STREAM_LIGHT"
    }
}

class StreamLightImFragment : StreamLightFragment(tag()) {
    companion object {
        fun tag() = "TAG_STREAM_LIGHT_IM"
    }
}
