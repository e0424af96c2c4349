/*
 * Calls the server service SERVICE_NAME through MessageChannel and turns the replies into
 * LiveData. Every request goes through send, which gives its callback a CommonResponse on success
 * or null on failure. Each public request then parses the reply's data with Gson and sets one
 * LiveData, so the observers see the result. cancelInvite is the only request that sets nothing.
 */
package com.dorvarex.guestclient.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.guestclient.bean.OtherPartSidEvent
import com.google.gson.Gson
import com.selnovel.service.channel.MessageChannel
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The callee of a call: the anchors to call, its user info and its state on the server (live sid, payment needed).
 */
class CallBeautyViewModel : ViewModel() {

    private val otherPartSid = MutableLiveData<OtherPartSidEvent?>()
    /**
     * Pairs the requested uid with its profile, so observers can ignore replies for another uid.
     * The profile is null when the send failed.
     */
    private val otherPartInfo = MutableLiveData<Pair<Long, UserInfo?>?>()
    private val anchors = MutableLiveData<List<UserInfo>>()

    fun otherPartSidLiveData(): LiveData<OtherPartSidEvent?> = otherPartSid

    fun otherPartInfoLiveData(): LiveData<Pair<Long, UserInfo?>?> = otherPartInfo

    fun anchorsLiveData(): LiveData<List<UserInfo>> = anchors

    /** The anchors who may be called; a failed request posts none. */
    fun requestAnchors() {
        // Only a reply with code 0 is parsed. Both a failed send and a non-zero code post an empty
        // list, so the observer gets a list either way.
        send("getAnchorList", "{}") { response ->
            anchors.value = response?.takeIf { it.code == 0 }?.let { Gson().fromJson(it.data, Array<UserInfo>::class.java).toList() } ?: emptyList()
        }
    }

    fun requestOtherPartInfo(uid: Long) {
        // Unlike requestAnchors, this does not check the reply's code: any reply is parsed, and
        // only a failed send posts a null profile.
        send("getUserInfo", "{\"uid\":$uid}") { response ->
            otherPartInfo.value = Pair(uid, response?.let { Gson().fromJson(it.data, UserInfo::class.java) })
        }
    }

    /**
     * Registers [uid] as the one being called; a failed request posts null.
     */
    fun syncInviteUid(uid: Long) {
        // When Gson yields null for the data, a default event is used instead, so any reply still
        // carries its code.
        send("syncInviteUid", "{\"uid\":$uid}") { response ->
            otherPartSid.value = response?.let {
                (Gson().fromJson(it.data, OtherPartSidEvent::class.java) ?: OtherPartSidEvent()).copy(code = it.code)
            }
        }
    }

    fun cancelInvite(sid: Long, uid: Long, reason: String) {
        // The empty callback ignores both success and failure.
        send("cancelInvite", Gson().toJson(mapOf("sid" to sid, "uid" to uid, "reason" to reason))) {}
    }

    private fun send(funcName: String, json: String, onReply: (CommonPbConfig.CommonResponse?) -> Unit) {
        MessageChannel.send(SERVICE_NAME, funcName, json,
            object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                override fun get(): CommonPbConfig.CommonResponse = CommonPbConfig.CommonResponse()

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    onReply(null)
                }

                override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                    onReply(response.message)
                }
            }, "", emptyMap(), true)
    }

    companion object {
        const val SERVICE_NAME = "callme_call"
    }
}
