/*
 * Wires the buttons over the live video to the activity-wide LiveViewModel and to the gift,
 * wallet, link-mic and event services. onViewCreated registers view-lifecycle observers and click
 * listeners, starts the gift load and subscribes the SlyBridge binder. onDestroyView undoes the
 * subscription, drops pending handler posts and empties the view cache. Views are fetched through
 * findCachedViewById, so they exist only while a view does, and each service call is skipped when
 * ServiceLocator has no such service.
 */
package com.dorvarex.live.video

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.callme.commonresource.entity.BonusTipsBean
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.widget.dialog.CommonDialog
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.guestclient.live.BaseInviteFragment
import com.dorvarex.live.LiveViewModel
import com.dorvarex.live.R
import com.dorvarex.live.report.LiveReporter
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.WalletApi
import com.selnovel.live.gift.bean.ChannelConfig
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import tv.athena.core.axis.ServiceLocator
import tv.athena.core.sly.SlyBridge
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent
import tv.athena.service.api.event.UnicastRegisterEvent

/** The buttons over the live video: like, skip, exit, bonus tips and the gift bar. */
class AboveVideoButtonsFragment : Fragment() {
    /** Posts MatchStepLambda, which reports match step 20 through [fragment]. */
    class MatchStepHandler(val fragment: AboveVideoButtonsFragment) : Handler(Looper.getMainLooper())

    /**
     * Caches views by id for the current view hierarchy only; onDestroyView clears it so that a
     * recreated view never gets an old view back.
     */
    private val views = SparseArray<View>()
    /**
     * The handler runs on the main looper, so posted match-step work runs on the UI thread.
     */
    private val matchStepHandler = MatchStepHandler(this)
    private val slyBinder = `AboveVideoButtonsFragment$$SlyBinder`(this, SlyBridge)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_above_video_buttons, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = liveViewModel()
        /**
         * The observers are tied to viewLifecycleOwner, so they stop with the view and are not
         * stacked twice when the view is recreated.
         */
        model.likeSelected.observe(viewLifecycleOwner, LikeSelectedObserver(model, this))
        model.likeUnselected.observe(viewLifecycleOwner, LikeUnselectedObserver(model, this))
        model.anchorLpfInfo().observe(viewLifecycleOwner, UserInfoReportObserver(model))
        model.anchorLpfInfo().observe(viewLifecycleOwner, UserInfoObserver(model, this))
        model.anchorInfo().observe(viewLifecycleOwner) { refreshAnchorViews() }
        findCachedViewById(R.id.like)?.setOnClickListener { model.toggleLike() }
        /**
         * Exit asks for confirmation first, and the dialog's bottom listener receives both the
         * dialog and this fragment.
         */
        findCachedViewById(R.id.exit)?.setOnClickListener {
            CommonDialog(requireContext(), getString(R.string.live_exit_confirm), getString(android.R.string.ok),
                getString(android.R.string.cancel)).apply {
                onClickBottomListener = ExitLiveDialogListener(this, this@AboveVideoButtonsFragment)
            }.show()
        }
        findCachedViewById(R.id.bonus_tips)?.setOnClickListener(BonusTipsClickListener(BonusTipsBean(getString(R.string.live_bonus_tips))))
        loadGifts()
        SlyBridge.subscribe(slyBinder)
    }

    override fun onDestroyView() {
        SlyBridge.unSubscribe(slyBinder)
        // Removes every pending post, so a queued match step cannot run after the view is gone.
        matchStepHandler.removeCallbacksAndMessages(null)
        views.clear()
        super.onDestroyView()
    }

    /**
     * On a miss it looks the id up in the current view and caches any hit; with no view it returns
     * null and caches nothing, so a later call tries again.
     */
    fun findCachedViewById(id: Int): View? =
        views.get(id) ?: view?.findViewById<View>(id)?.also { views.put(id, it) }

    /**
     * The model is scoped to the activity, so every fragment of that activity shares one
     * LiveViewModel; requireActivity throws if this fragment is detached.
     */
    fun liveViewModel(): LiveViewModel = ViewModelProvider(requireActivity()).get(LiveViewModel::class.java)

    fun matchReporter() = LiveReporter

    fun requestAnchorInfo(uid: Long) = liveViewModel().requestAnchorInfo(uid)

    fun refreshAnchorViews() {
        // The name comes from anchorInfo first, then from anchorLpfInfo: with no anchorInfo yet
        // and an lpf nickName of Ann, the label shows Ann.
        val model = liveViewModel()
        (findCachedViewById(R.id.anchor_name) as TextView).text =
            model.anchorInfo().value?.nickname ?: model.anchorLpfInfo().value?.nickName
    }

    fun refreshAnchorActions() {
        // Like stays disabled until anchorLpfInfo holds a value.
        findCachedViewById(R.id.like)?.isEnabled = liveViewModel().anchorLpfInfo().value != null
    }

    /** A matched anchor shows the skip button and reports match step 20. */
    fun refreshAnchorStatus() {
        // Outside match mode nothing is posted, and view.post is skipped when the view is gone.
        if (liveViewModel().isMatchMode()) {
            view?.post(SkipButtonTouchRunnable(this))
            matchStepHandler.post(MatchStepLambda(matchStepHandler))
        }
    }

    /**
     * Success is sent with label 0001 and failure with 0002, and the gift id goes as key1.
     */
    fun reportSendGiftResult(eventId: String, success: Boolean, giftId: Int) {
        ServiceLocator.getService(IEventReporter::class.java)
            ?.reportEvent(eventId, if (success) "0001" else "0002", mapOf("key1" to giftId))
    }

    fun onCoinsNotEnough(amount: Long) {
        // The charge dialog receives the missing amount and this screen's FROM_LIVE source.
        ServiceLocator.getService(WalletApi::class.java)?.showBottomChargeCoinsDialog(activity, amount, FROM_LIVE)
    }

    fun onLeaveLiveRoom(anchor: UserInfo?) {
        FrameworkLogger.info(TAG, "leave live room, anchor ${anchor?.uid}")
        // A null anchor skips the cancel; without invite params, the channel passed is 0.
        anchor?.let { ServiceLocator.getService(ILinkMicService::class.java)
            ?.cancelConnect(liveViewModel().inviteParams?.channelId ?: 0L, it.uid, BaseInviteFragment.CancelConnectCallback()) }
        // Unsubscribing here stops SlyBridge events as soon as the room is left, ahead of the
        // view's destruction.
        SlyBridge.unSubscribe(slyBinder)
    }

    /** The unicast channel was registered again (e.g. after a reconnect): refetch the anchor. */
    fun registerUnicast(event: UnicastRegisterEvent) {
        liveViewModel().anchorLpfInfo().value?.let { requestAnchorInfo(it.uid) }
    }

    fun giftBroadcastInfo(event: GiftBroadcastInfoEvent) {
        ServiceLocator.getService(IGiftService::class.java)?.showGiftAnim(
            requireActivity(), R.id.stream_light_container, R.id.svga_gift_container, event, ChannelConfig.channelId())
    }

    private fun loadGifts() {
        ServiceLocator.getService(IGiftService::class.java)?.loadAllGiftLive(activity, object : IGiftRequestCallback<LoadAllGiftResult> {
            override fun onSuccess(result: LoadAllGiftResult?) {
                // The answer may arrive after the view is destroyed; then no bar is found and the
                // result is dropped.
                val bar = findCachedViewById(R.id.gift_bar) as? LinearLayout ?: return
                val gifts = result?.giftInfoList.orEmpty()
                for (gift in gifts) {
                    bar.addView(TextView(bar.context).apply {
                        text = gift.name
                        // Each gift button receives the whole gift list, a fresh empty map and
                        // this fragment.
                        setOnClickListener(SendGiftClickListener(gift, this, HashMap<Any, Any>(), this@AboveVideoButtonsFragment, gifts))
                    })
                }
            }

            override fun onFail(code: Int, failReason: String?) {
                FrameworkLogger.error(TAG, "loadAllGiftLive failed: $code $failReason")
            }
        })
    }

    companion object {
        private const val TAG = "AboveVideoButtonsFragment"
        private const val FROM_LIVE = 2
    }
}
