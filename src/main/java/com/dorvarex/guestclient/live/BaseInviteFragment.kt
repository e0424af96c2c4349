/*
 * Runs the caller side of an outgoing invite call. It asks a CallBeautyViewModel for the invited
 * user's state, then reacts to the returned code and sid: it starts the invite, retries after a
 * payment, or opens a recharge dialog, and it arms a timeout that ends in a busy tip.
 * requestOtherPartState reads inviteUid in onActivityCreated, so subclasses must call setInviteUid
 * before that, or uid 0 is sent. Connect errors arrive through ApplyConnectCallback or
 * onInviteOnMicFailCallback and are mapped to numbered busy tips. Giving up ends in
 * cancelInviteAndUnbind or finishActivity, which close the host activity.
 */
package com.dorvarex.guestclient.live

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.selnovel.live.gift.CoinsChargeListener
import com.selnovel.live.gift.WalletApi
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.framework.bean.CallStateEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.platform.BaseFragment
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.PrefsHelper
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.guestclient.IInviteLiveRoomCallback
import com.dorvarex.guestclient.ILiveRoomStatusCallback
import com.dorvarex.guestclient.R
import com.dorvarex.guestclient.bean.InviteLiveErrorBean
import com.dorvarex.guestclient.live.dialog.BeautyBusyTipDialog
import com.dorvarex.guestclient.live.dialog.CallAbortTipDialog
import com.dorvarex.guestclient.live.dialog.ICallAbortListener
import com.dorvarex.guestclient.live.dialog.IJumpListener
import com.dorvarex.guestclient.live.dialog.LackCoinTipDialog
import com.dorvarex.guestclient.utils.GuestLogger
import com.dorvarex.guestclient.viewmodel.CallBeautyViewModel
import com.dorvarex.live.report.MetricsLiveReporter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.IDataCallback
import tv.athena.util.toast.ToastUtil

abstract class BaseInviteFragment : BaseFragment(), CoinsChargeListener, ILiveRoomStatusCallback {

    private var lackCoinTipDialog: LackCoinTipDialog? = null

    protected var beautyBusyTipDialog: BeautyBusyTipDialog? = null
        private set

    protected var callBeautyViewModel: CallBeautyViewModel? = null
        private set

    private var callTrigger = "manual"

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Sid bound by an other-part event with code 0. It is handed to the parent when the invite is
     * cancelled.
     */
    private var liveSid = 0L

    /**
     * Set by the wallet pay callbacks. While true, a code 100 reply makes the fragment resync at
     * once, counted by retryCount, instead of showing the recharge dialog.
     */
    private var paid: Boolean = false
    private var retryCount = 0

    private var inviteUid: Long = 0
    /**
     * On every other-part event, otherIsReady is cleared and isConnected is set. isConnected is
     * never cleared again, and otherIsReady becomes true only for code 100 when recommendation is
     * disabled.
     */
    private var otherIsReady = false
    private var isConnected = false
    /**
     * Holds the one pending call timeout. scheduleCallTimeout disposes the previous task first, so
     * only the latest deadline fires.
     */
    private var timeoutDisposable: Disposable? = null
    /**
     * Compared against SystemClock.uptimeMillis in finishActivity, so it must be an uptime value.
     * While it is null, no recommend-anchor result is ever returned.
     */
    private var startTimeMillis: Long? = null

    /**
     * true 申请连麦成功   false 没有调用申请连麦接口或者申请出错回调过来的
     */
    private var onMicSuccess = false

    /**
     * Stays 1 until an event with code 0 supplies its businessType.
     */
    private var callBizType = 1
    /**
     * Sent as key1 in reportCallEvent.
     */
    protected open var inviteStatus: Int = 1
    /**
     * The first recommend-path recharge dialog is delayed by 2 s, and later ones open immediately.
     */
    private var pendingRetry = true

    /**
     * Handles the connect request's result. Success sets onMicSuccess, which scheduleCallTimeout
     * reads to choose tip 7 over tip 8. Failure uses the same mapping as handleApplyConnectError,
     * but only while the fragment is attached and valid.
     */
    class ApplyConnectCallback(val fragment: BaseInviteFragment, private val startTime: Long) :
        IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp> {

        override fun onDataLoaded(result: LpfLiveinterconnect.InviteLiveInterconnectResp) {
            // startTime must be wall-clock milliseconds, because it is subtracted from
            // System.currentTimeMillis.
            val consumedTime = System.currentTimeMillis() - startTime
                GuestLogger.debug(TAG, "applyConnectReq onDataLoaded  consumedTime = $consumedTime")
            fragment.onMicSuccess = true
            //连麦时长
            MetricsLiveReporter.instance.reportConnectCost(consumedTime, 50463)
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                GuestLogger.debug(TAG, "applyConnectReq onDataNotAvailable  errorCode:$errorCode,  deec:$desc")
            if (!fragment.isDetached && !fragment.isFragmentInvalid()) {
                // With error 101, desc is JSON parsed into InviteLiveErrorBean, and its code picks
                // the action. Codes 5 to 8 get specific handling, and any other code only re-arms
                // the timeout.
                if (errorCode == 101) {
                    val bean = Gson().fromJson<InviteLiveErrorBean>(desc, object : TypeToken<InviteLiveErrorBean>() {}.type)
                    when {
                        bean.code == 5 -> fragment.showLackCoin()//金币不足
                        bean.code == 6 -> fragment.showBusyTipDelay(3)   //主播忙
                        bean.code == 7 -> {//非主播不能被呼叫
                            ToastUtil.show(fragment.getString(R.string.user_cannot_be_called_toast))
                            fragment.finishActivity()
                        }
                        bean.code == 8 -> {
                            fragment.showBusyTipDelay(6) //处于离线状态
                        }
                        else -> {
                            fragment.scheduleCallTimeout()
                        }
                    }
                } else {
                    when {
                        errorCode == 1 -> {
                            fragment.showBusyTipDelay(2)
                        }
                        errorCode == 6 -> {
                            fragment.showBusyTipDelay(5)
                        }
                        else -> {
                            fragment.showBusyTipDelay(1)//通用错误就弹出
                        }
                    }
                }
                // On failure the cost is reported as 0, and only when the fragment was still
                // valid.
                MetricsLiveReporter.instance.reportConnectCost(0, 50463)
            }
        }
    }

    /**
     * Only logs the outcome of a cancel request.
     */
    class CancelConnectCallback : IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp> {
        override fun onDataLoaded(result: LpfLiveinterconnect.InviteLiveInterconnectResp) {
                GuestLogger.debug(TAG, "cancelConnectReq applyConnectReq onDataLoaded")
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                GuestLogger.debug(TAG, "cancelConnectReq applyConnectReq onDataNotAvailable $errorCode")
        }
    }

    /**
     * Opens the wallet's recharge dialog with this fragment as listener, so payment results return
     * through onPaySuccess and onPayFail. Nothing is shown if the fragment is inactive or no
     * WalletApi is registered.
     */
    fun showLackCoin() {
        FrameworkLogger.debug(TAG, "showLackCoin")
        if (isFragmentActive()) {
            ServiceLocator.instance.getService(WalletApi::class.java)?.run {
                showRechargeCoinsDialog(childFragmentManager, getInviteBizType(), 30, this@BaseInviteFragment, getString(R.string.per_min_cost))
            }
        }
    }

    /**
     * Biz type passed to the recharge dialog; subclasses may override it.
     */
    open fun getInviteBizType(): Int {
        return 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MetricsLiveReporter.instance.markStart(System.currentTimeMillis())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers must be registered first, because registerCallObservers assigns
        // callBeautyViewModel. If the order were swapped, requestOtherPartState would hit a null
        // model and silently skip both requests.
        registerCallObservers()
        requestOtherPartState()
        // Back presses are always intercepted and turned into the abort confirmation dialog.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showCallAbortTip()
            }
        })
    }

    protected fun registerCallObservers() {
        // An accepted call stops the ringtone and closes the activity. A refusal cancels the
        // pending timeout and shows the tip chosen by notAcceptType.
        addDisposable(RxBus.getDefault().toObservable(CallStateEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                GuestLogger.info(TAG, "RxBus receive event, CallState is Accept: ${it.isAccept}")
                if (it.isAccept) {
                    stopRingtone()
                    finishActivity()
                } else {
                    timeoutDisposable?.dispose()
                    showBusyTip(it.notAcceptType)
                }
            })
        // The model is scoped to this fragment, so every fragment instance gets its own.
        val model = ViewModelProviders.of(this).get(CallBeautyViewModel::class.java)
        model.otherPartSidLiveData().observe(this, Observer { otherPartSidEvent ->
            otherPartSidEvent?.run {
                FrameworkLogger.debug(TAG, "otherPartSidEvent code:$code, sid:$sid  bzType = ${this.businessType}")
                otherIsReady = false
                isConnected = true
                // Example: paid is true and retryCount is 0, so the count becomes 1 and the state
                // is resynced at once. On the fourth code 100 reply, retryCount is 3, so the count
                // resets to 0, a failure is reported, and the recharge path runs.
                if (AppContext.instance.isEnabled() && code == 100) {
                    if (isPaid() && retryCount < 3) {
                        reportCallEvent(false)
                        retryCount++
                        //立即重试
                        callBeautyViewModel?.syncInviteUid(inviteUid)
                    } else {
                        retryCount = 0
                        reportCallEvent(true)
                        if (isRecommendEnabled()) {
                            if (pendingRetry) {
                                AndroidSchedulers.mainThread().scheduleDirect({
                                    showLackCoin()
                                }, 2000L, TimeUnit.MILLISECONDS)
                                pendingRetry = false
                            } else {
                                showLackCoin()
                            }
                        } else {
                            otherIsReady = true
                        }
                    }
                } else {
                    reportCallEvent(false)
                    // Only code 0 with a non-zero sid binds the live room and starts the invite.
                    // Every other case just re-arms the timeout, and a null event does the same
                    // (the elvis branch below).
                    if (code == 0 && sid != 0L) {
                        //关联上sid
                        setLiveSid(sid)
                        setCallBizType(businessType)
                        startInviteLive(getLiveSid(), getCallBizType())
                        scheduleCallTimeout()
                    } else {
                        scheduleCallTimeout()
                    }
                }
            } ?: scheduleCallTimeout()
        })
        model.otherPartInfoLiveData().observe(this, Observer {
            it?.run {
                // Info is used only when its uid matches the current invite, so replies for an
                // earlier uid are dropped.
                if (inviteUid == this.first) {
                    onOtherPartInfoLoaded(this.second)
                }
            }
        })
        callBeautyViewModel = model
    }

    private fun requestOtherPartState() {
        callBeautyViewModel?.requestOtherPartInfo(inviteUid)
        callBeautyViewModel?.syncInviteUid(inviteUid)
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected open fun onOtherPartInfoLoaded(userInfo: UserInfo?) {

    }

    protected fun setLiveSid(sid: Long) {
        this.liveSid = sid
    }

    protected fun getLiveSid() = liveSid
    protected fun isPaid() = paid
    protected fun setCallBizType(bizType: Int) {
        this.callBizType = bizType
    }

    protected fun getCallBizType() = callBizType
    protected fun setInviteUid(uid: Long) {
        this.inviteUid = uid
    }

    protected fun getInviteUid() = inviteUid

    fun isOtherPartReady() = otherIsReady
    fun isCallConnected() = isConnected

    protected fun setStartTimeMillis(timeMillis: Long?) {
        this.startTimeMillis = timeMillis
    }

    /**
     * The default true sends code 100 replies to the recharge dialog rather than marking the other
     * party ready.
     */
    open protected fun isRecommendEnabled(): Boolean {
        return true
    }

    /**
     * 把直播sid通知给父Fragment
     */
    protected fun notifyStartLiveSid(sid: Long, bzType: Int) {
        FrameworkLogger.error(TAG, " bindLiveAndInviteUser sid = $sid  liveBzType = $bzType ")
        (parentFragment as? IInviteLiveRoomCallback)?.onStartLiveSidGet(sid, bzType)
    }

    /**
     * Creates the player only once, so later calls with a different resource are ignored until
     * release.
     */
    protected fun prepareRingtone(res: Int) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(requireContext(), res)
            mediaPlayer?.isLooping = true
        }
    }

    protected fun playRingtone(res: Int) {
        // Does nothing unless prepareRingtone created a player.
        val resPlayer = mediaPlayer ?: return
        if (resPlayer.isPlaying) {
            // seekTo throws on a stopped player, so it runs first.
            resPlayer.seekTo(0)
            resPlayer.stop()
        }
        try {
            // The player from prepareRingtone is already prepared: reset it to take the new source.
            resPlayer.reset()
            // MediaPlayer does not need the descriptor after setDataSource returns, so it is
            // closed before prepare, also when setDataSource throws.
            requireContext().resources.openRawResourceFd(res).use { afd ->
                val length = afd.declaredLength
                // A negative declaredLength means the length is unknown, so the whole descriptor
                // is used.
                if (length < 0) {
                    resPlayer.setDataSource(afd.fileDescriptor)
                } else {
                    resPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, length)
                }
            }
            resPlayer.prepare()
            // reset also cleared the looping that prepareRingtone set.
            resPlayer.isLooping = true
            resPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    abstract fun startInviteLive(sid: Long, bizType: Int)

    /**
     * Mic failures from the live room get the same mapping as the connect request.
     */
    override fun onInviteOnMicFailCallback(errorCode: Int, desc: String) {
        handleApplyConnectError(errorCode, desc)
    }

    override fun onInviteOnMicSuccessCallback() {
        onMicSuccess = true
    }

    /**
     * Example: error 101 whose parsed code is 6 shows busy tip 3 after 2000 ms; error 1 gives tip
     * 2, error 6 gives tip 5, and any other error gives tip 1. Code 7 shows a toast and closes the
     * activity.
     */
    private fun handleApplyConnectError(errorCode: Int, desc: String) {
            GuestLogger.debug(TAG, "applyConnectReq onDataNotAvailable  errorCode:$errorCode,  deec:$desc")
        if (isDetached || isFragmentInvalid()) return
        if (errorCode == 101) {
            val bean = Gson().fromJson<InviteLiveErrorBean>(desc, object : TypeToken<InviteLiveErrorBean>() {}.type)
            when {
                bean.code == 5 -> showLackCoin()//金币不足
                bean.code == 6 -> showBusyTipDelay(3)   //主播忙
                bean.code == 7 -> {//非主播不能被呼叫
                    ToastUtil.show(getString(R.string.user_cannot_be_called_toast))
                    finishActivity()
                }
                bean.code == 8 -> {
                    showBusyTipDelay(6) //处于离线状态
                }
                else -> {
                    scheduleCallTimeout()
                }
            }
        } else {
            when {
                errorCode == 1 -> {
                    showBusyTipDelay(2)
                }
                errorCode == 6 -> {
                    showBusyTipDelay(5)
                }
                else -> {
                    showBusyTipDelay(1)//通用错误就弹出
                }
            }
        }
    }

    /**
     * 上报呼叫结果，仅LiveRoomInviteFragment上报
     */
    private fun reportCallEvent(failOrTimeout: Boolean) {
        val result = HashMap<String, Any>()
        result.put("key1", inviteStatus)
        result.put("key2", failOrTimeout)
        // Only a LiveRoomInviteFragment instance sends the event; the map is built either way.
        if (this is LiveRoomInviteFragment) {
            ServiceLocator.instance.getService(IEventReporter::class.java)?.run {
                reportEvent("10439", "0002", result)
            }
        }
    }

    /**
     * The wait comes from prefs and defaults to 25000 ms. When it expires, tip 7 is shown if the
     * mic request had succeeded, and that flag is cleared; otherwise tip 8 is shown.
     */
    private fun scheduleCallTimeout() {
        if (isFragmentInvalid()) return
        val timeOut = PrefsHelper.prefs().getLong("call_phone_wait_time", 25000L)

        timeoutDisposable?.dispose()
        timeoutDisposable = AndroidSchedulers.mainThread().scheduleDirect({
            if (onMicSuccess) {
                showBusyTip(7)
                onMicSuccess = false
            } else {
                showBusyTip(8)
            }
        }, timeOut, TimeUnit.MILLISECONDS)
    }

    /**
     * The task is added with addDisposable, so a delayed tip is dropped with the fragment's disposables.
     */
    private fun showBusyTipDelay(busyTipType: Int, delay: Long = 2000) {
        addDisposable(AndroidSchedulers.mainThread().scheduleDirect({
            showBusyTip(busyTipType)
        }, delay, TimeUnit.MILLISECONDS))
    }

    /**
     * Maps a tip type to a string. Types 2 and 5 share a text, and so do 4 and 7. Any other type
     * leaves tip empty, which cancels the invite directly with reason "timeout".
     */
    protected fun showBusyTip(busyTipType: Int) {
        if (isFragmentInvalid()) return
        var tip = ""
        when (busyTipType) {
            1 -> {
                tip = getString(R.string.busy_tip_default_error)
            }
            2 -> {
                tip = getString(R.string.busy_tip_chatting)
            }
            3 -> {
                tip = getString(R.string.busy_tip_busy)
            }
            4 -> {
                tip = getString(R.string.busy_tip_reject)
            }
            5 -> {
                tip = getString(R.string.busy_tip_chatting)
            }
            6 -> {
                tip = getString(R.string.busy_tip_offline)
            }
            7 -> {
                tip = getString(R.string.busy_tip_reject)
            }
            8 -> {
                tip = getString(R.string.busy_tip_timeout_not_receive)
            }
        }
        if (TextUtils.isEmpty(tip)) {
            //直接关闭
            cancelInviteAndUnbind("timeout")
            return
        }
        // One dialog is created and reused, and only its text changes. Its jump action dismisses
        // it and cancels the invite.
        if (beautyBusyTipDialog == null) {
            beautyBusyTipDialog = BeautyBusyTipDialog(requireContext(), object : IJumpListener {
                override fun jump() {
                    beautyBusyTipDialog?.dismiss()
                    cancelInviteAndUnbind("timeout")
                }
            })
        }
        beautyBusyTipDialog?.setTip(tip)
        beautyBusyTipDialog?.show()
    }

    private var callAbortTipDialog: CallAbortTipDialog? = null
    /**
     * Each call builds a new dialog and replaces the stored reference. Choosing cancel keeps the
     * call going.
     */
    protected fun showCallAbortTip() {
        if (isFragmentInvalid()) {
            return
        }
        callAbortTipDialog = CallAbortTipDialog(requireContext(), object : ICallAbortListener {
            override fun goAway() {
                cancelInviteAndUnbind("user")
            }

            override fun cancel() {
            }
        })
        callAbortTipDialog?.show()
    }

    /**
     * The parent is asked to unbind and cancel first. The recommend flag passed to finishActivity
     * comes from AppContext.
     */
    protected fun cancelInviteAndUnbind(reason: String) {
        (parentFragment as? IInviteLiveRoomCallback)?.unBindLiveInfoAndCancelInviteReq(liveSid, inviteUid, reason)
        finishActivity(AppContext.instance.isEnabled())
    }

    /**
     * Minimum call duration, default 10000 ms, before finishing may return a recommended anchor.
     */
    protected fun getRecommendAnchorShowDelay() = PrefsHelper.prefs().getLong("recommend_anchor_show_delay_time", 10000L)

    override fun onStart() {
        super.onStart()
        // The ringtone follows visibility: it resumes on start and pauses on stop.
        mediaPlayer?.start()
    }

    override fun onStop() {
        super.onStop()
        mediaPlayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        FrameworkLogger.debug(TAG, "onDestroy")
        // The player is stopped before it is released, and the pending timeout is disposed so it
        // cannot fire after destruction.
        stopRingtone()
        mediaPlayer?.release()
        lackCoinTipDialog?.dismiss()
        callAbortTipDialog?.dismiss()
        beautyBusyTipDialog?.dismiss()
        timeoutDisposable?.dispose()
    }

    /**
     * Stops the ringtone and closes the host activity.
     */
    override fun onDisMiss() {
        FrameworkLogger.debug(TAG, "onDisMiss")
        stopRingtone()
        finishActivity()
    }

    protected fun stopRingtone() {
        if (mediaPlayer?.isPlaying == true) mediaPlayer?.stop()
    }

    override fun onPayFail(code: Int, failReason: String?) {
        FrameworkLogger.debug(TAG, "onPayFail")
        paid = false
    }

    /**
     * After 3 s the state is resynced. With paid now true, the next code 100 reply takes the retry
     * branch.
     */
    override fun onPaySuccess() {
        FrameworkLogger.debug(TAG, "onPaySuccess")
        paid = true
        addDisposable(Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            callBeautyViewModel?.syncInviteUid(inviteUid)
        })
    }

    /**
     * Example: startTimeMillis is 1000 and uptime is now 12000, giving a duration of 11000, which
     * is at least the 10000 default. The activity then returns result 5822 carrying inviteUid.
     * Shorter calls, other subclasses or a false flag just finish.
     */
    protected fun finishActivity(isRecommendAnchor: Boolean = false) {
        startTimeMillis?.let { startTime ->
            if (isRecommendAnchor && this is LiveRoomInviteFragment) {
                val duration = SystemClock.uptimeMillis() - startTime
                if (duration >= getRecommendAnchorShowDelay()) {
                    activity?.run {
                        val intent = Intent()
                        intent.putExtra("key_recommend_anchor_uid", inviteUid)
                        setResult(5822, intent)
                        finish()
                    }
                    return
                }
            }
        }
        activity?.finish()
    }

    companion object {
        private const val TAG = "BaseInviteFragment"
    }
}
