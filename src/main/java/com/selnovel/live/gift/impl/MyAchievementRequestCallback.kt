package com.selnovel.live.gift.impl

import com.selnovel.live.gift.bean.MyAchievementBean
import com.selnovel.service.callback.IMessageCallback3
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Parses the JSON in CommonResponse.data into MyAchievementBean and forwards it with the reply's code
 * and msg. A null callback means the reply is parsed and dropped.
 */
class MyAchievementRequestCallback(private val callback: IMessageCallback3<Any>?) : IMessageCallback2<MessageNano> {
    /**
     * Supplies the empty message the channel fills. It must be CommonResponse, because
     * onMessageSuccess casts to it.
     */
    override fun get(): MessageNano = newMessage()

    override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
        val commonResponse = response.message as CommonPbConfig.CommonResponse
        val respStr = commonResponse.data

        val type = object : TypeToken<MyAchievementBean>() {}.type

        FrameworkLogger.i("ServiceWorker", "gsonConvert type R is ${MyAchievementBean::class.java.simpleName}")
        // Malformed JSON gives null instead of failing, and an empty data string also gives null.
        // The callback still receives code and msg.
        val resultData: MyAchievementBean? = try {
            Gson().fromJson<MyAchievementBean>(respStr, type)
        } catch (e: JsonSyntaxException) {
            FrameworkLogger.e("ServiceWorker", " gsonConvert  error, source json --> $respStr")
            e.printStackTrace()
            null
        }

        FrameworkLogger.d("ServiceWorker", "IMessageCallback2 resultJson to gson success,   resultData = $resultData origin =$respStr")
        callback?.onMessageSuccess(resultData, commonResponse.code, commonResponse.msg)

    }

    fun newMessage() = CommonPbConfig.CommonResponse()

    /**
     * Only the numeric result of ServiceFailResult is passed on.
     */
    override fun onMessageFail(errorCode: ServiceFailResult, exp: Exception?) {
        callback?.onMessageFail(errorCode.resultCode, exp)
    }
}
