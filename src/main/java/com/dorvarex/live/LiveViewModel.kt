/*
 * enter takes an invite, decodes the inviter and publishes that user as the anchor.
 * requestAnchorInfo loads the anchor's full profile through a CallBeautyViewModel owned by this
 * model. restartMatch clears the anchor and keeps waitingMatch set until the next enter.
 */
package com.dorvarex.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.personal.PersonalViewModel
import com.dorvarex.guestclient.viewmodel.CallBeautyViewModel
import com.dorvarex.live.api.InviteParams
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser

/** The live room's state, shared by LiveActivity and its fragments. */
class LiveViewModel : ViewModel() {
    private val anchorLpfInfo = MutableLiveData<LpfUser.UserInfo>()

    /** Loads user profiles from the server (callme_call getUserInfo). */
    private val userInfoLoader = CallBeautyViewModel()

    /** The current anchor's full profile; a loaded profile of an earlier anchor is dropped. */
    private val anchorInfo = MediatorLiveData<UserInfo>().apply {
        // A profile is kept only if its uid equals the anchor's uid when it arrives, so a late
        // reply for an earlier anchor is dropped. A failed load posts null.
        addSource(userInfoLoader.otherPartInfoLiveData()) { if (it?.first == anchorLpfInfo.value?.uid) value = it?.second }
    }
    private val likeState = MutableLiveData<Boolean>()

    /**
     * Triggers for LikeSelectedObserver / LikeUnselectedObserver. They are not [likeState], which
     * those observers write: writing the observed LiveData from onChanged would dispatch forever.
     */
    val likeSelected = MutableLiveData<Boolean>()
    val likeUnselected = MutableLiveData<Boolean>()

    var inviteParams: InviteParams? = null
        private set

    /** True from a skip until the next match connects. */
    var waitingMatch = false
        private set

    private var reportedAnchorUid: Long? = null

    fun anchorInfo(): LiveData<UserInfo> = anchorInfo

    fun anchorLpfInfo(): LiveData<LpfUser.UserInfo> = anchorLpfInfo

    fun selfInfo(): UserInfo? = PersonalViewModel.selfUserInfo.value

    fun likeState(): MutableLiveData<Boolean> = likeState

    fun isMatchMode() = inviteParams?.type == InviteParams.TYPE_MATCH

    /** Enters the room of [params]; the anchor is the inviter the invite carries. */
    fun enter(params: InviteParams) {
        inviteParams = params
        waitingMatch = false
        // Clears the old profile first, so the previous anchor's info does not stay shown for the
        // new anchor.
        anchorInfo.value = null
        // inviteInfo holds an encoded InviteLiveInterconnectUnicast, as LiveActivity builds it.
        // Without it, the anchor is a bare user that has only params.uid.
        val invite = params.inviteInfo?.let { MessageNano.mergeFrom(LpfLiveinterconnect.InviteLiveInterconnectUnicast(), it) }
        anchorLpfInfo.value = invite?.inviteUserInfo?.user ?: LpfUser.UserInfo().apply { uid = params.uid }
    }

    fun toggleLike() {
        // A null or false likeState counts as not liked, so the first toggle raises likeSelected.
        if (likeState.value == true) likeUnselected.value = true else likeSelected.value = true
    }

    fun requestAnchorInfo(uid: Long) = userInfoLoader.requestOtherPartInfo(uid)

    /** True once per anchor, so each anchor's info is reported a single time. */
    fun shouldReportAnchorInfo(): Boolean {
        val uid = anchorLpfInfo.value?.uid
        // Compares the uid before storing it. For anchor 5, the first call gives true and the
        // second false. A change to another uid, or between null and a uid, gives true again. If
        // there is no anchor from the start, the first call gives false.
        return (uid != reportedAnchorUid).also { reportedAnchorUid = uid }
    }

    /** Leaves the current anchor and waits for the next match; [onRestarted] runs once matching has started. */
    fun restartMatch(onRestarted: () -> Unit) {
        waitingMatch = true
        anchorInfo.value = null
        anchorLpfInfo.value = null
        // waitingMatch and the cleared anchor are already in place when onRestarted runs.
        onRestarted()
    }
}
