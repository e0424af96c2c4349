/*
 * Sends a getUserInfo request for a uid on the callme_call channel. On a successful reply it
 * parses the JSON data into UserInfo and publishes it in PersonalViewModel's shared selfUserInfo,
 * so every PersonalViewModel sees the new profile. A non-zero code or a failed send is only
 * logged, and the old value stays in place.
 */
package com.dorvarex.callme.login.impl

import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.callme.login.ILoginService
import com.dorvarex.callme.personal.PersonalViewModel
import com.google.gson.Gson
import com.selnovel.service.channel.MessageChannel
import tv.athena.annotation.ServiceRegister
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

@ServiceRegister(serviceInterface = ILoginService::class)
class LoginServiceImpl : ILoginService {

    override fun hostUpdateSelfUserInfo(uid: Long) {
        // The uid goes into the JSON body unquoted, as a number, for example {"uid":42}.
        MessageChannel.send("callme_call", "getUserInfo", "{\"uid\":$uid}",
            object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                override fun get(): CommonPbConfig.CommonResponse = CommonPbConfig.CommonResponse()

                override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                    // Only code 0 updates the value; any other code leaves the previous profile in
                    // place and logs the code.
                    if (response.message.code == 0) {
                        PersonalViewModel.selfUserInfo.value = Gson().fromJson(response.message.data, UserInfo::class.java)
                    } else {
                        FrameworkLogger.w("LoginService", "hostUpdateSelfUserInfo code:${response.message.code}")
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    FrameworkLogger.w("LoginService", "hostUpdateSelfUserInfo failed: $e")
                }
            }, "", emptyMap(), true)
    }
}
