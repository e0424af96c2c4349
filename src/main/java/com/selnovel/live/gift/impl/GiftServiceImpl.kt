/*
 * Implements the gift service. It loads and sends gifts, turns gift messages into broadcast
 * events, shows gift animations, opens gift dialogs and configures the revenue SDK. Work tied to
 * an activity goes through a GiftBarViewModel or AskGiftViewModel obtained for that
 * FragmentActivity. Catalog lookups, IM sends and message conversion share one GiftProxyViewModel
 * that this instance creates on first use. Animation display reuses a stream-light fragment or
 * SVGA view that is already on screen and creates a new one otherwise. Revenue SDK calls are
 * reached through ServiceLocator, and initRevenueSdk registers Reporter as the SDK's statistics
 * sink.
 */
package com.selnovel.live.gift.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.selnovel.live.gift.IGiftService
import com.selnovel.live.gift.LoadGiftCallback
import com.selnovel.live.gift.R
import com.selnovel.live.gift.bean.ChannelConfig
import com.selnovel.live.gift.bean.GiftBarData
import com.selnovel.live.gift.bean.GiftIdWhitelist
import com.selnovel.live.gift.bean.IRevenueConstantHelper
import com.selnovel.live.gift.bean.User
import com.selnovel.live.gift.dialog.RechargeCountDownDialog
import com.selnovel.live.gift.product.GiftMessageConverter
import com.selnovel.live.gift.streamlight.ui.StreamLightImFragment
import com.selnovel.live.gift.streamlight.ui.StreamLightLiveFragment
import com.selnovel.live.gift.svgagift.SVGAGiftImView
import com.selnovel.live.gift.svgagift.SVGAGiftLiveView
import com.selnovel.live.gift.viewmodel.AskGiftViewModel
import com.selnovel.live.gift.viewmodel.GiftBarViewModel
import com.selnovel.live.gift.viewmodel.GiftProxyViewModel
import com.dorvarex.callme.feedback.IFeedbackLogService
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.CountryProvider
import com.dorvarex.callme.framework.util.UserIdProvider
import com.dorvarex.callme.hiido.api.IHiido
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadReceiveGiftAmountParam
import org.json.JSONException
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.MiddleReportConfig
import tv.athena.revenue.api.MiddleRevenueConfig
import tv.athena.revenue.api.event.GiftBroadcastInfoEvent
import tv.athena.util.NetworkUtil
import tv.athena.util.LocaleUtil
import tv.athena.util.SystemCountryUtil
import tv.athena.util.toast.ToastUtil

/**
 * Gift module's services are provided here
 *
 */
@ServiceRegister(serviceInterface = IGiftService::class)
class GiftServiceImpl : IGiftService {
    /**
     * Created on first use by ensureViewModel and then shared by the catalog, IM send and
     * conversion calls. It is constructed directly rather than through ViewModelProviders, so it
     * is not scoped to any activity and lives as long as this service object.
     */
    private var proxyViewModel: GiftProxyViewModel? = null

    /**
     * The activity parameter is not used. Results pass through LoadAllLiveCallback, which may
     * convert them before the caller sees them.
     */
    override fun loadAllGiftLive(activity: FragmentActivity?, callback: IGiftRequestCallback<LoadAllGiftResult>) {
        ensureViewModel()
        proxyViewModel?.loadAllGift(LoadAllLiveCallback(callback))
    }

    /**
     * Uses the same shared load as the live variant, but LoadAllImCallback converts every non-null
     * result.
     */
    override fun loadAllGiftIm(callback: IGiftRequestCallback<LoadAllGiftResult>) {
        ensureViewModel()
        proxyViewModel?.loadAllGift(LoadAllImCallback(callback))
    }

    override fun sendGiftToUserLive(activity: FragmentActivity?, toUser: User, mySelf: User, callback: IGiftRequestCallback<SendGiftResult>?, giftInfo: GiftInfo, sendFrom: Int) {
        // Sending a gift to oneself is only logged and reported through the feedback service. The
        // send still goes ahead below.
        if (UserIdProvider.getUserId() == toUser.uid) {
            FrameworkLogger.info(TAG, "send gift to self!")
            ServiceLocator.getService(IFeedbackLogService::class.java)?.feedback("反馈送礼给自己的日志")
        }
        // With a null activity nothing is sent and the callback is never invoked. The view model
        // is scoped to the activity, so repeated calls from one activity reuse the same instance.
        activity?.apply {
            val giftBarViewModel = ViewModelProviders.of(this).get(GiftBarViewModel::class.java)
            giftBarViewModel.sendGift(toUser, mySelf, 1, true, giftInfo, callback, sendFrom)
        }
    }

    override fun sendGiftToUserIm(toUser: User, callback: IGiftRequestCallback<SendGiftResult>?, giftInfo: GiftInfo?) {
        ensureViewModel()
        // IM sends go through the shared proxy model with channel 10008 and sendFrom 3, instead of
        // through the activity-scoped gift bar.
        proxyViewModel?.sendGift(toUser = toUser, giftInfo = giftInfo, callback = callback, channel = 10008, sendFrom = 3)
    }

    override fun isGiftEndBroadInfo(giftBroInfo: GiftBroInfo): Boolean {
        return giftBroInfo.giftComboInfo.isFinishCombo
    }

    override fun convertGiftMsgToGiftBroadcast(gift: String): GiftBroadcastInfoEvent {
        ensureViewModel()
        FrameworkLogger.info(TAG, "convertGiftMsgToGiftBroadcast gift = $gift")
        // ensureViewModel has just run, so the non-null assertion cannot fail here.
        return GiftMessageConverter.convertGiftMsg(gift, proxyViewModel!!)
    }

    /**
     * 是否是需要送礼动画的礼物
     */
    @Throws(JSONException::class)
    override fun isNeedShowGiftImAnim(giftBroInfo: GiftBroInfo): Boolean {
        // expend must be a JSON object string, otherwise the JSONObject constructor throws the
        // declared JSONException. The result is true only when the "from" value appears in the
        // whitelist, and a missing key falls back to the default passed to optString.
        val imAnimIds = GiftIdWhitelist.imAnimIds()
        val fromPackageName = JSONObject(giftBroInfo.expend).optString("from", "")
        return imAnimIds.contains(fromPackageName)
    }

    override fun showGiftAnim(activity: FragmentActivity, streamLightViewId: Int, svgaGiftViewId: Int, event: GiftBroadcastInfoEvent, channel: Int) {
        // Events whose channel matches the configured channel id are drawn with the live
        // components. Every other channel, including the 10008 used by IM sends, goes to the IM
        // components.
        if (channel == ChannelConfig.channelId()) {

            showLiveGift(activity, streamLightViewId, svgaGiftViewId, event)
        } else {

            showImGift(activity, streamLightViewId, svgaGiftViewId, event)
        }
    }

    /**
     * Updates two layers, the stream-light fragment and the SVGA view. For each layer, an instance
     * already on screen receives the event through its view model; if none is found, a new
     * component is created and shown.
     */
    private fun showLiveGift(activity: FragmentActivity, streamLightViewId: Int, svgaGiftViewId: Int, event: GiftBroadcastInfoEvent) {
        (activity.supportFragmentManager.findFragmentByTag(StreamLightLiveFragment.tag()))?.apply {

            // A fragment found by tag is not reused if it is of another type, not added, or
            // detached. In those cases a fresh fragment is shown instead.
            if (this is StreamLightLiveFragment && this.isAdded && !this.isDetached) {
                viewModel()?.giftBroadcastInfo(event)
            } else {

                StreamLightLiveFragment().showGift(streamLightViewId, activity, event)
            }
        } ?: StreamLightLiveFragment().showGift(streamLightViewId, activity, event)
        // A missing id, or a view that is not a ViewGroup, yields null and falls through to
        // creating a new SVGA view.
        val svgaView = activity.findViewById<View>(svgaGiftViewId) as? ViewGroup
        svgaView?.apply {
            if (childCount >= 1) {
                val layoutChild = getChildAt(0)
                // An existing SVGA gift view is recognised when the container's first child is an
                // SVGAImageView whose tag holds the SVGAGiftLiveView.
                if (layoutChild is SVGAImageView) {
                    val tag = layoutChild.tag
                    if (tag is SVGAGiftLiveView) {
                        tag.viewModel()?.giftBroadcastInfo(event)
                        // apply is inline, so this return leaves showLiveGift itself and skips
                        // creating a second SVGA view.
                        return
                    }
                }
            }
        }
        SVGAGiftLiveView().showGift(svgaGiftViewId, activity, event)
    }

    /**
     * Follows the same reuse-or-create steps as showLiveGift, using StreamLightImFragment and
     * SVGAGiftImView.
     */
    private fun showImGift(activity: FragmentActivity, streamLightViewId: Int, svgaGiftViewId: Int, event: GiftBroadcastInfoEvent) {
        (activity.supportFragmentManager.findFragmentByTag(StreamLightImFragment.tag()))?.apply {

            if (this is StreamLightImFragment && this.isAdded && !this.isDetached) {
                viewModel()?.giftBroadcastInfo(event)
            } else {

                StreamLightImFragment().showGift(streamLightViewId, activity, event)
            }
        } ?: StreamLightImFragment().showGift(streamLightViewId, activity, event)
        val svgaView = activity.findViewById<View>(svgaGiftViewId) as? ViewGroup
        svgaView?.apply {
            if (childCount >= 1) {
                val layoutChild = getChildAt(0)
                if (layoutChild is SVGAImageView) {
                    val tag = layoutChild.tag
                    // Only an SVGAGiftImView tag counts here. A live view left in the same
                    // container is not reused, and a new IM view is created.
                    if (tag is SVGAGiftImView) {
                        tag.viewModel()?.giftBroadcastInfo(event)
                        return
                    }
                }
            }
        }
        SVGAGiftImView().showGift(svgaGiftViewId, activity, event)
    }

    override fun getGiftInfo(giftId: Int): GiftInfo? {
        ensureViewModel()
        return proxyViewModel?.getGiftInfo(giftId)
    }

    override fun getArStickerId(giftBroInfo: GiftBroInfo): String? {
        return GiftMessageConverter.getArStickerId(giftBroInfo)
    }

    /**
     * Asks the shared proxy model to preload. getGiftInfo and getGiftIcon later query that same
     * instance.
     */
    override fun preLoadAllGift() {
        ensureViewModel()
        proxyViewModel?.preLoadAll()
    }

    override fun getGiftIcon(giftId: Int): String? {
        ensureViewModel()
        return proxyViewModel?.getGiftIcon(giftId)
    }

    /**
     * Every method that reads proxyViewModel calls this first, so the field is non-null
     * afterwards.
     */
    private fun ensureViewModel() {
        if (proxyViewModel == null) {
            proxyViewModel = GiftProxyViewModel()
        }
    }

    /**
     * 初始化SDK，请在收益模块开始使用前执行
     */
    override fun initRevenueSdk(context: Context) {
        // If the analytics service is missing, hdid is left empty rather than failing.
        val hdid = ServiceLocator.getService(IHiido::class.java)?.hdid ?: ""

        val localeUtil = LocaleUtil.getInstance(context)
        val language = localeUtil.language
        val countrySP = CountryProvider.getCountry()
        FrameworkLogger.info(TAG, "initRevenueSdk countrySP = " + countrySP + ",systemCountry = " + SystemCountryUtil.getSystemCountry())

        val channelId = ChannelConfig.channelId()

        val reportAppKey = ChannelConfig.reportAppKey()
        val urlHelper = ServiceLocator.getService(IRevenueConstantHelper::class.java)
        val revenueServiceName = urlHelper?.getRevenueServiceName() ?: ""
        val levelReportConfig = MiddleReportConfig(reportAppKey, 1.0f, Reporter())
        // countrySP!! throws NullPointerException when no country is stored, which aborts
        // initialisation. The config combines the channel id, hdid, language, country and service
        // name with the report config that routes SDK statistics to Reporter.
        val revenueConfig = MiddleRevenueConfig(2001, channelId, hdid, 2001, language, countrySP!!, revenueServiceName, "im", null, levelReportConfig)
        ServiceLocator.getService(IRevenueService::class.java)?.initRevenue(revenueConfig)
    }

    /**
     * 展示充值倒计时弹窗
     * layoutId 定制布局
     */
    override fun showChargeCountDownDialog(fragment: Fragment?, time: Long, layoutId: Int, isInviteMode: Boolean) {
        // Without an attached activity the dialog is skipped without notice. It is shown on the
        // child fragment manager, so it belongs to the given fragment.
        if (fragment != null && fragment.activity != null) {
            val dialog = RechargeCountDownDialog.newInstance(time, isInviteMode)
            dialog.showDialog(fragment.childFragmentManager, layoutId)
        }
    }

    override fun loadReceiveGift(uid: Long, callback: LoadGiftCallback) {
        // The same uid is set as both user and anchor, so the query concerns gifts received by
        // that user on the configured channel.
        val loadAllGiftParam = LoadReceiveGiftAmountParam.LoadAllGiftParamBuilder.aLoadAllGiftParam()
                .setUid(uid)
                .setAnchorUid(uid)
                .setChannelId(ChannelConfig.channelId())
                .setAppId(2001)
        // If the revenue service, middle revenue or gift service is missing, the safe-call chain
        // stops and the callback is never called. Results are mapped to GiftAmountItem by
        // LoadReceiveGiftCallback.
        ServiceLocator.getService(IRevenueService::class.java)?.getMiddleRevenue()?.getGiftService()?.loadReceiveGiftAmount(loadAllGiftParam.build(), LoadReceiveGiftCallback(callback))
    }

    override fun showGiftDialog(context: Context, toUser: User) {
        // When offline, only a toast is shown. Otherwise the context must be a FragmentActivity,
        // or the cast throws ClassCastException.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(R.string.gift_network_error_tip)
            return
        }
        ViewModelProviders.of(context as FragmentActivity).get(GiftBarViewModel::class.java).showGiftDialog(context, toUser)
    }

    override fun updateCountryCode(countryCode: String?) {
        // A null country code is sent as an empty string, together with the logged-in uid and the
        // same 2001 value that initRevenueSdk uses.
        ServiceLocator.getService(IRevenueService::class.java)?.updateMiddleRevenueConfig(2001, AuthInfo.getUid(), countryCode
                ?: "")
    }

    /**
     * 添加流光礼物组件
     */
    private fun showStreamLight(context: Context, streamLightViewId: Int) {
        // Any fragment already under STREAM_LIGHT_TAG_LIVE is removed synchronously and replaced,
        // so the stream-light component starts fresh on each init.
        val fragmentManager = getFragmentManager(context)
        var streamLightLiveFragment = fragmentManager?.findFragmentByTag(STREAM_LIGHT_TAG_LIVE)
        if (streamLightLiveFragment != null) {
            FrameworkLogger.debug(TAG, "remove StreamLineComponent")
            // commitNow throws IllegalStateException once the activity state is saved. In that
            // case the method gives up without adding a fragment.
            try {
                getFragmentManager(context)?.beginTransaction()?.remove(streamLightLiveFragment)?.commitNow()
                streamLightLiveFragment = null
            } catch (e: IllegalStateException) {
                return
            }
        }
        if (streamLightLiveFragment == null) {
            streamLightLiveFragment = StreamLightLiveFragment()
        }
        val transaction = getFragmentManager(context)?.beginTransaction()
        // A newly created fragment is neither detached nor added, so after the removal above it
        // goes through the replace branch into streamLightViewId under the tag.
        if (streamLightLiveFragment.isDetached) {
            transaction?.attach(streamLightLiveFragment)
        } else if (!streamLightLiveFragment.isAdded) {
            transaction?.replace(streamLightViewId, streamLightLiveFragment, STREAM_LIGHT_TAG_LIVE)
        } else if (streamLightLiveFragment.isHidden) {
            transaction?.show(streamLightLiveFragment)
        }
        // commitAllowingStateLoss lets the change proceed after the state is saved, but the change
        // may be lost if the activity is later restored.
        transaction?.commitAllowingStateLoss()
    }


    /**
     * 加载礼物送出svga特效动画
     */
    private fun showSvgaGift(context: Context, svgaGiftViewId: Int) {
        SVGAGiftLiveView().showGift(context, svgaGiftViewId)
    }

    override fun hideGift(context: Context) {
        ViewModelProviders.of(context as FragmentActivity).get(GiftBarViewModel::class.java).hide(context)
    }

    override fun init(context: Context, data: GiftBarData, svgaGiftViewId: Int, streamLightViewId: Int, reserved1: Int, reserved2: Int) {
        // The context must be a FragmentActivity. The gift bar model is bound before any view is
        // created, and passing -1 for either id skips that component.
        ViewModelProviders.of(context as FragmentActivity).get(GiftBarViewModel::class.java).let {
            it.bindData(data)
            if (svgaGiftViewId != -1) {
                showSvgaGift(context, svgaGiftViewId)
            }
            if (streamLightViewId != -1) {
                showStreamLight(context, streamLightViewId)
            }
        }
    }

    /**
     * 获取FragmentManager
     */
    private fun getFragmentManager(context: Context): FragmentManager? {
        // Returns the activity's support fragment manager, or null for any other context; with
        // null, every transaction step in showStreamLight is skipped.
        var fragmentManager: FragmentManager? = null
        if (context is FragmentActivity) {
            fragmentManager = context.supportFragmentManager
        } else if (context is Fragment) {
            fragmentManager = context.childFragmentManager
        }
        return fragmentManager
    }

    /**
     * 请求送礼礼物
     */
    override fun showAskGiftDialog(activity: FragmentActivity, toUser: User) {
        // Uses the same offline check as showGiftDialog. The request itself is handled by the
        // activity-scoped AskGiftViewModel.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(R.string.gift_network_error_tip)
            return
        }
        ViewModelProviders.of(activity).get(AskGiftViewModel::class.java).askGift(activity, toUser)
    }

    companion object {
        private const val TAG = "GiftService"
        /**
         * Tag that showStreamLight uses to find and replace its own fragment.
         */
        private const val STREAM_LIGHT_TAG_LIVE = "TAG_STREAM_LIGHT"
    }

}
