package com.selnovel.live.gift.impl

import com.selnovel.live.gift.bean.MyTeamAchievement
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
 * my team achievement callback,用于回传json解析：Java → Gson  正常的消息回调
 */
class MyTeamAchievementRequestCallback(private val callback: IMessageCallback3<Any>?) : IMessageCallback2<MessageNano> {
    /**
     * The channel fills this CommonResponse, and onMessageSuccess casts response.message back to that
     * type.
     */
    override fun get(): MessageNano = newMessage()

    fun newMessage() = CommonPbConfig.CommonResponse()

    override fun onMessageFail(errorCode: ServiceFailResult, exp: Exception?) {
        callback?.onMessageFail(errorCode.resultCode, exp)
    }

    /**
     * Turns the JSON in CommonResponse.data into MyTeamAchievement for the IMessageCallback3 chain.
     */
    override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
        val commonResponse = response.message as CommonPbConfig.CommonResponse
        val respStr = commonResponse.data
        val type = object : TypeToken<MyTeamAchievement>() {}.type
        FrameworkLogger.i("ServiceWorker", "gsonConvert type R is ${MyTeamAchievement::class.java.simpleName}")
        // Bad JSON is logged and becomes null, and an empty data string also becomes null. Either
        // way the callback is still invoked.
        val resultData: MyTeamAchievement? = try {
            Gson().fromJson<MyTeamAchievement>(respStr, type)
        } catch (e: JsonSyntaxException) {
            FrameworkLogger.e("ServiceWorker", " gsonConvert  error, source json --> $respStr")
            e.printStackTrace()
            null
        }

        FrameworkLogger.d("ServiceWorker", "IMessageCallback2 resultJson to gson success,   resultData = $resultData origin =$respStr")
        // With a null callback the parsed reply is dropped. Otherwise code and msg come from the
        // same CommonResponse.
        callback?.onMessageSuccess(resultData, commonResponse.code, commonResponse.msg)
    }
}
