/*
 * Keeps the signed-in user's profile and public and private galleries in LiveData held by the
 * companion, shared by the whole process, and each PersonalViewModel only exposes them read-only.
 * loadSelf asks the login service to refresh the profile and itself sends a getGalleries request
 * on the callme_call channel, then writes both lists from the reply; clearSelf empties all three.
 * Because the holders live in the companion, their values outlive any single ViewModel being
 * cleared and remain until clearSelf runs.
 */
package com.dorvarex.callme.personal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.callme.login.ILoginService
import com.dorvarex.callme.personal.api.bean.Resource
import com.google.gson.Gson
import com.selnovel.service.channel.MessageChannel
import tv.athena.core.axis.ServiceLocator
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The own profile and galleries as the personal screens see them. Every instance reads the one
 * process-wide source, loaded when the user signs in and refreshed by the login service after the user info changes.
 */
class PersonalViewModel : ViewModel() {
    /**
     * The same object as selfUserInfo, typed as LiveData so screens cannot write to it.
     */
    val userInfo: LiveData<UserInfo?> = selfUserInfo
    val publicResources: LiveData<List<Resource>?> = selfPublicResources
    val privateResources: LiveData<List<Resource>?> = selfPrivateResources

    companion object {
        val selfUserInfo = MutableLiveData<UserInfo?>()
        val selfPublicResources = MutableLiveData<List<Resource>?>()
        val selfPrivateResources = MutableLiveData<List<Resource>?>()

        /** Loads the signed-in [uid]'s profile (through the login service) and galleries. */
        fun loadSelf(uid: Long) {
            // If no ILoginService is registered, the profile is not refreshed, but the galleries
            // still load.
            ServiceLocator.getService(ILoginService::class.java)?.hostUpdateSelfUserInfo(uid)
            MessageChannel.send("callme_call", "getGalleries", "{\"uid\":$uid}",
                object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                    override fun get(): CommonPbConfig.CommonResponse = CommonPbConfig.CommonResponse()

                    override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                        // A null parse result leaves both lists unchanged; otherwise each list is
                        // replaced, and a list missing from the reply becomes null.
                        val galleries = Gson().fromJson(response.message.data, Galleries::class.java) ?: return
                        selfPublicResources.value = galleries.public
                        selfPrivateResources.value = galleries.private
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                        FrameworkLogger.w("PersonalViewModel", "loadSelf galleries failed: $e")
                    }
                }, "", emptyMap(), true)
        }

        /** Signed out: no own profile or galleries. */
        fun clearSelf() {
            selfUserInfo.value = null
            selfPublicResources.value = null
            selfPrivateResources.value = null
        }
    }

    /**
     * The Gson target for the getGalleries data, where the JSON keys public and private map to
     * these fields; because every parameter has a default, Kotlin also generates a no-arg
     * constructor.
     */
    private class Galleries(val public: List<Resource>? = null, val private: List<Resource>? = null)
}
