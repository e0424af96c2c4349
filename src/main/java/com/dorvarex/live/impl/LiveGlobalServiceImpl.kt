/*
 * Routes live-room notices to the right screen and tracks which activities are alive. init
 * registers this object as an enter-channel and link-mic unicast listener. It also hooks activity
 * lifecycle callbacks to hold weak references to the last resumed activity, the last created
 * activity and the last created LiveActivity, and subscribes to RxBus unicast, login and logout
 * events. Enter-channel notices and mic invites both end in inviteToRoom. A match-mode invite goes
 * to the open room or launches one; any other invite is persisted, reported, and then either
 * forwarded to the open room or opened as an invite screen with KeepAliveService. The query
 * methods read the weak references, so they return null or false once those activities are
 * destroyed or collected.
 */
package com.dorvarex.live.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dorvarex.callme.framework.bean.CallStateEvent
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.platform.ActivityLifecycleCallbacksAdapter
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.NetworkHelper
import com.dorvarex.callme.framework.util.PrefsHelper
import com.dorvarex.callme.pb.nano.Broadcast
import com.dorvarex.live.LiveActivity
import com.dorvarex.live.LiveRoomLauncher
import com.dorvarex.live.api.ILiveGlobalService
import com.dorvarex.live.api.ILiveRoomExposed
import com.dorvarex.live.api.IMatchSuccessCallback
import com.dorvarex.live.api.InviteParams
import com.dorvarex.live.notify.KeepAliveService
import com.dorvarex.live.process.switcher.ProcessSwitcher
import com.dorvarex.live.report.LiveReporter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.yy.liveplatform.proto.nano.LpfChannel
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser

import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.axis.ServiceLocator
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.channel.IMediaChannelService
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.service.api.event.OnUnicast
import tv.athena.util.toast.ToastUtil

@ServiceRegister(serviceInterface = ILiveGlobalService::class)
class LiveGlobalServiceImpl : ILiveGlobalService, IChannelService.EnterChannelListener, ILinkMicService.LinkMicUnicastListener {

    /**
     * Last resumed activity, replaced on every resume and dropped when that activity is destroyed.
     * It is weak so this singleton never keeps a finished activity alive; isUserOnLive and
     * getTopActivity(true) read it.
     */
    private var resumedActivity: WeakReference<Activity>? = null
    /**
     * Set only when a LiveActivity is created. getLiveRoomExposedImpl, isMatchMode and the match
     * dialog read it, so "in a live room" means a LiveActivity exists, whether or not it is in the
     * foreground.
     */
    private var liveActivity: WeakReference<Activity>? = null
    /**
     * Last created activity of any type, returned by getTopActivity(false).
     */
    private var createdActivity: WeakReference<Activity>? = null

    /**
     * Looked up on first use only; Kotlin's lazy caches the result even when it is null, so a
     * missing service stays null for the life of this object.
     */
    private val mediaChannelServiceLazy = lazy { ServiceLocator.getService(IMediaChannelService::class.java) }

    private val logTag = "LiveRoomGlobalMessageCenter"
    private val lifecycleTag = "ActivityLifecycle"

    /**
     * Expects the Application context; any other Context fails the cast with ClassCastException.
     * Each call adds the listeners, lifecycle callbacks and RxBus subscriptions again, so it
     * should run once.
     */
    override fun init(context: Context) {
        ServiceLocator.getService(IChannelService::class.java)?.addEnterChannelListener(this)
        ServiceLocator.getService(ILinkMicService::class.java)?.run { addLinkMicUnicastListener(this@LiveGlobalServiceImpl) }

        (context as Application).registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityResumed(activity: Activity?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityResumed -->$activity")
                resumedActivity?.clear()
                resumedActivity = WeakReference(activity)
                super.onActivityResumed(activity)
            }

            override fun onActivityStarted(activity: Activity?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityStarted -->$activity")
            }

            override fun onActivityPaused(activity: Activity?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityPaused -->$activity")
            }

            override fun onActivityStopped(activity: Activity?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityStopped -->$activity")
            }

            override fun onActivityDestroyed(activity: Activity?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityDestroyed -->$activity")
                // Each reference is cleared only if it still points at the destroyed activity, so
                // a newer activity recorded after this one is kept.
                if (resumedActivity?.get() == activity) {
                    resumedActivity?.clear()
                    resumedActivity = null
                }
                if (liveActivity?.get() == activity) {
                    liveActivity?.clear()
                    liveActivity = null
                }
                if (createdActivity?.get() == activity) {
                    createdActivity?.clear()
                    createdActivity = null
                }
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                FrameworkLogger.verbose(lifecycleTag, " onActivityCreated -->$activity")
                // Only LiveActivity updates liveActivity; creating any other activity leaves the
                // previous live room reference in place.
                when (activity) {
                    is LiveActivity -> {
                        liveActivity?.clear()
                        liveActivity = WeakReference(activity)
                    }
                }

                createdActivity?.clear()
                createdActivity = WeakReference(activity)
                super.onActivityCreated(activity, savedInstanceState)
            }
        })

        // The returned disposables are not kept, so these subscriptions stay active for as long as
        // the RxBus delivers events.
        RxBus.getDefault().toObservable(OnUnicast::class.java)
                .subscribe { dispatchUnicastEvent(it) }

        // Login joins the media channel under the logged-in uid and logout leaves it.
        RxBus.getDefault().toObservable(LoginEvent::class.java)
                .subscribe { joinMediaChannel(it.getUid()) }

        RxBus.getDefault().toObservable(LogoutEvent::class.java)
                .subscribe { leaveMediaChannel() }
    }

    /**
     * Joins only when not already joined, so repeated login events do not rejoin. Both outcomes of
     * the join callback are ignored, and a null service is only logged.
     */
    private fun joinMediaChannel(uid: Long) {
        if (getMediaChannelService() == null) {
            FrameworkLogger.error(logTag, " mediaChannelService is Null !!!!!")
        }
        getMediaChannelService()?.run {
            if (!this.hasJoinMediaChannel()) {
                this.joinMediaChannel(uid, null, null, 1, object : IDataCallback<Int> {
                    override fun onDataLoaded(data: Int) {
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    }
                })
            }
        }
    }

    private fun leaveMediaChannel() {
        if (getMediaChannelService() == null) {
            FrameworkLogger.error(logTag, " mediaChannelService is Null !!!!!")
        }
        getMediaChannelService()?.leaveMediaChannel()
    }

    /**
     * Only func "toast" on service "svc_callme_cast" is acted on; every other unicast is just
     * logged.
     */
    private fun dispatchUnicastEvent(unicastEvent: OnUnicast) {
        FrameworkLogger.info(logTag, " disPatchUnicastEvent uid = ${unicastEvent.uid()}  func -> ${unicastEvent.func()} servername -> ${unicastEvent.serviceName()} ")
        when {
            unicastEvent.serviceName() == "svc_callme_cast" -> {
                when (unicastEvent.func()) {
                    "toast" -> handleToastEvent(unicastEvent)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Decodes the payload as Broadcast.Message and reads "msg" from its JSON content. A toast is
     * shown only for a non-empty string.
     */
    private fun handleToastEvent(unicastEvent: OnUnicast) {
        when {
            unicastEvent.serviceName() == "svc_callme_cast" -> {
                when (unicastEvent.func()) {
                    "toast" -> {
                        val data = unicastEvent.data()
                        val inviteUnicast = Broadcast.Message.parseFrom(data)
                        var msg: String = ""
                        try {
                            // Example: content {"msg":"Hi"} shows "Hi"; {"msg":5} gives "" because
                            // the safe cast fails; a missing key or non-JSON content throws
                            // JSONException, which leaves msg empty.
                            msg = JSONObject(inviteUnicast.content).get("msg") as? String ?: ""
                        } catch (e: JSONException) {
                        }
                        if (msg.length > 0) {
                            ToastUtil.show(msg)
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The notice is handled before the log line, so the log only appears once handling has
     * returned.
     */
    override fun onEnterChannel(bean: LpfChannel.InviteUserToChannelNotice) {
        handleEnterChannelNotice(bean)
        FrameworkLogger.debug(logTag, "onEnterChannel")
    }

    // region  接口：接收解析后的 LinkMic Unicast

    override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
        handleInviteLiveInterconnect(info)
        FrameworkLogger.debug(logTag, "onInviteLiveInterconnect")
    }

    override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
        FrameworkLogger.debug(logTag, "onInviteLiveInterconnectResult: isAccept=${info.isAccept}")
        // Only a refusal is posted on RxBus; an accepted result raises no event here.
        if (!info.isAccept) {
            RxBus.getDefault().send(CallStateEvent(false, 4))
        }
    }

    override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {
        // Do nothing
    }

    override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
        // Do nothing
    }


    /**
     * Parses extend with Gson as a UserInfo. Any parse failure is printed and leaves the inviter
     * null, so inviteToRoom gets a null message, uses inviter uid 0 and never takes the match
     * path.
     */
    private fun handleEnterChannelNotice(notice: LpfChannel.InviteUserToChannelNotice) {
        var inviteUserInfo: LpfUser.UserInfo? = null
        val type = object : TypeToken<LpfUser.UserInfo>() {}.type
        try {
            inviteUserInfo = Gson().fromJson<LpfUser.UserInfo>(notice.extend, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Channel notices carry no interconnect message, so one is built around the inviter parsed
        // from extend (none when it cannot be parsed): the room opens with the inviter.
        inviteToRoom(notice.sid, inviteUserInfo?.let { inviter ->
            LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply { this.inviteUserInfo = LpfLiveinterconnect.InviteUserInfo().apply { sid = notice.sid; user = inviter } }
        })
    }


    /**
     * 处理邀请上麦
     */
    private fun handleInviteLiveInterconnect(unicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast?) {
        // Both checks stop before any RxBus event or state change, so a malformed invite has no
        // effect beyond the log.
        if (unicast == null) {
            FrameworkLogger.error(logTag, " handleInviteLiveInterconnect failed, message can not be parsed ")
            return
        }

        val inviteUserInfo = unicast.inviteUserInfo

        if (inviteUserInfo == null) {
            FrameworkLogger.error(logTag, " handleInviteLiveInterconnect failed, userInfo is null ")
            return
        }

        // A cancel posts the call-state event, then wipes the persisted invite and broadcasts
        // STOP_PLAY_MEDIA; no room is launched.
        if (unicast.isCancelInvite) {
            RxBus.getDefault().send(CallStateEvent(false, -1))
            FrameworkLogger.debug(logTag, "handleInviteLiveInterconnect: isCancelInvite=true")
            clearInviteState()
        } else {
            // An invite onto the mic is the callee's accept of a call: the call screen gives way to the room.
            RxBus.getDefault().send(CallStateEvent(true, 0))
            inviteToRoom(inviteUserInfo.sid, unicast)
        }
    }

    /**
     * Chooses between two paths. A match-mode invite goes straight to the room and returns. Any
     * other invite is persisted and reported, then either forwarded to the open room or opened as
     * an invite screen.
     */
    private fun inviteToRoom(channelId: Long, inviteMessage: LpfLiveinterconnect.InviteLiveInterconnectUnicast?) {

        FrameworkLogger.info(logTag, "fun inviteToRoom")

        // 0 stands for an unknown inviter; the isOnLinkMic check below rejects 0, so an unknown
        // inviter never counts as the on-mic user.
        val inviteUid = inviteMessage?.inviteUserInfo?.user?.uid ?: 0L

        val liveRoomExposedImpl: ILiveRoomExposed? = getLiveRoomExposedImpl()
        val isInLiveRoomActivity = liveRoomExposedImpl != null
        val isInMatchFragmentShowing = liveRoomExposedImpl?.isMatchFragmentShowing() ?: false

        FrameworkLogger.info(logTag, "isInLiveRoomActivity : $isInLiveRoomActivity  inviteUid = $inviteUid")
        //是否为匹配模式
        val jsonParser = JsonParser()
        // A null or empty extend parses to JsonNull, so isJsonObject is false and the normal path
        // below runs.
        val json: JsonElement = jsonParser.parse(inviteMessage?.extend ?: "")
        try {
            // Match mode needs extend shaped like
            // {"bzClientExtend":"{\"inviteMethod\":\"match\"}"}, where the inner object is a JSON
            // string parsed a second time. An IllegalStateException from any step is caught below
            // and leads to the normal path.
            if (json.isJsonObject && json.asJsonObject.has("bzClientExtend")) {
                val bzClientExtend: JsonElement = json.asJsonObject.get("bzClientExtend")
                val bzClientExtendStr: String = bzClientExtend.asString
                val bzClientExtendObj: JsonElement = jsonParser.parse(bzClientExtendStr)
                if (bzClientExtendObj.isJsonObject && bzClientExtendObj.asJsonObject.has("inviteMethod")) {

                    val inviteMethod: JsonElement = bzClientExtendObj.asJsonObject.get("inviteMethod")
                    if (inviteMethod.asString == "match") {
                        FrameworkLogger.info(logTag, "inviteToRoom 匹配模式:$inviteMessage")


                        try {
                            val typeJson: JsonElement = bzClientExtendObj.asJsonObject.get("inviteUserUid")
                            typeJson.asString
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val inviteData = LpfLiveinterconnect.InviteLiveInterconnectUnicast.toByteArray(inviteMessage)
                        val param = InviteParams(channelId,
                                uid = inviteMessage?.inviteUserInfo?.user?.uid ?: 0L,
                                inviteInfo = inviteData,
                                type = 2)
                        //如果在房间 走房间的入口
                        //如果不在房间 进入直播间

                        if (isInLiveRoomActivity && isInMatchFragmentShowing && liveRoomExposedImpl is IMatchSuccessCallback) {
                            liveActivity?.get()?.run {
                                LiveRoomLauncher.showDialog(this)
                            }
                            AndroidSchedulers.mainThread().scheduleDirect({ liveRoomExposedImpl.onMatchSucceed(param) }, 50, TimeUnit.MILLISECONDS)
                        } else {
                            LiveRoomLauncher.launch(AppContext.instance.getContext(), param)
                        }
                        // The match path skips the persisting, reporting and keep-alive steps
                        // below.
                        return
                    }
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FrameworkLogger.info(logTag, "json IllegalStateException")
        }
        // Stores the invite bytes and receive time under the same two keys that clearInviteState
        // resets.
        val inviteData = LpfLiveinterconnect.InviteLiveInterconnectUnicast.toByteArray(inviteMessage)
        if (inviteData == null) {
            FrameworkLogger.debug(logTag, "inviteInfo is null")
        }
        FrameworkLogger.debug(logTag, "KeepAliveService startup")
        val inviteTime = System.currentTimeMillis()
        PrefsHelper.loadPersist().set("client_invite_info", inviteData)
        PrefsHelper.loadPersist().putLong("client_invite_time", inviteTime)

        val context = AppContext.instance.getContext()
        val isNetWorkAvailable = NetworkHelper.isNetworkAvailable(context)
        val inviteId = inviteMessage?.inviteId ?: 0L
        LiveReporter.onInviteRecv(inviteId, isNetWorkAvailable)

        //主动开启网络监听
        if (!AppContext.instance.isMainProcess() && !isNetWorkAvailable) {
            try {
                NetworkHelper.startNetState(context)
            } catch (e: Exception) {

            }
        }
        // True when the inviter is already the user on the mic in the open room.
        val isOnLinkMic = (inviteUid != 0L && liveRoomExposedImpl != null && inviteUid == liveRoomExposedImpl.getOnMicUserId())
        // Forwarding applies only when a room is open, no match fragment shows and the inviter is
        // not on the mic. The persisted invite is cleared first, and forwarding plus its report
        // happen only outside the main process; in the main process the invite is just cleared.
        if (isInLiveRoomActivity && !isInMatchFragmentShowing && !isOnLinkMic) {
            clearInviteState()
            if (!AppContext.instance.isMainProcess()) {
                liveRoomExposedImpl?.inviteToLinkMicMessageReceived(inviteMessage)
                if (liveRoomExposedImpl != null) {
                    LiveReporter.notifyLiveRoom(inviteId, isNetWorkAvailable)
                }
            }
        } else {
            // 邀请上麦
            showInviteDialog(channelId, inviteMessage)
            // Outside the main process it always switches process and starts KeepAliveService; in
            // the main process KeepAliveService starts only when the network was available.
            if (!AppContext.instance.isMainProcess()) {
                ProcessSwitcher.getInstance().switchProcess()
                startKeepAliveService(inviteData, inviteTime)
            } else if (isNetWorkAvailable) {
                startKeepAliveService(inviteData, inviteTime)
            }
        }
    }

    /**
     * Uses InviteParams without a type, unlike the match path, which passes type 2.
     */
    private fun showInviteDialog(channelId: Long, inviteMessage: LpfLiveinterconnect.InviteLiveInterconnectUnicast?) {
        val inviteData = LpfLiveinterconnect.InviteLiveInterconnectUnicast.toByteArray(inviteMessage)
        val param = InviteParams(channelId, inviteMessage?.inviteUserInfo?.user?.uid ?: 0L, inviteData)
        LiveRoomLauncher.launch(AppContext.instance.getContext(), param)
    }

    private fun startKeepAliveService(inviteInfo: ByteArray?, inviteTime: Long) {
        KeepAliveService.startService(AppContext.instance.getContext(), inviteInfo, inviteTime, true)
    }

    /**
     * Shared by cancel and forwarding: resets the persisted invite bytes and time and broadcasts
     * the STOP_PLAY_MEDIA intent.
     */
    private fun clearInviteState() {
        PrefsHelper.loadPersist().set("client_invite_info", null)
        PrefsHelper.loadPersist().putLong("client_invite_time", 0L)

        AppContext.instance.getContext()
                .sendBroadcast(Intent("STOP_PLAY_MEDIA"))
    }

    /**
     * Reads resumedActivity, so it returns true only while the resumed activity is a LiveActivity
     * whose isOnLive returns true.
     */
    override fun isUserOnLive(): Boolean {
        FrameworkLogger.verbose(logTag, "LiveRoomGlobalMessageCenter isUserOnLive")
        val activity = resumedActivity?.get()
        return when (activity) {
            is LiveActivity -> activity.isOnLive()
            else -> false
        }
    }

    /**
     * Reads liveActivity instead of resumedActivity, so it can answer true while the LiveActivity
     * is in the background.
     */
    override fun isMatchMode(): Boolean {
        FrameworkLogger.verbose(logTag, "LiveRoomGlobalMessageCenter isUserOnLive")
        val activity = liveActivity?.get()
        return when (activity) {
            is LiveActivity -> activity.isMatching()
            else -> false
        }
    }

    /**
     * isForContact picks the last resumed activity; otherwise the last created one is returned,
     * and either may be null.
     */
    override fun getTopActivity(isForContact: Boolean): Activity? {
        return if (isForContact) {
            resumedActivity?.get()
        } else {
            createdActivity?.get()
        }
    }

    override fun getLiveActivityClass(): Class<out Activity> {
        return LiveActivity::class.java
    }

    /**
     * Null when there is no live LiveActivity or it does not implement ILiveRoomExposed.
     */
    override fun getLiveRoomExposedImpl(): ILiveRoomExposed? {
        return liveActivity?.get() as? ILiveRoomExposed
    }

    private fun getMediaChannelService() = mediaChannelServiceLazy.value
}
