/*
 * Sends the two income queries, personal and team achievement, to the callme_anchor service over
 * MessageChannel. Each query reads a stored extend token from PrefsHelper and puts it in a map
 * with its other arguments. It serializes that map with Gson and sends it. The reply first reaches
 * a request callback, which parses CommonResponse.data into a bean. It then reaches a result
 * callback, which hands that bean to the caller's callback. For the personal query,
 * MyAchievementResultCallback writes the reply's extend back under TAG_REQUEST_ENTITY_EXTEND, so
 * each later query carries the token from the last parsed reply.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.IncomeApi
import com.selnovel.live.gift.PersionIncomeCallback
import com.selnovel.live.gift.TeamIncomeCallback
import com.selnovel.service.channel.MessageChannel
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.PrefsHelper
import com.google.gson.Gson
import com.google.gson.JsonIOException
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IncomeApi::class)
class IncomeApiImpl : IncomeApi {
    companion object {
        /**
         * This key is public because MyAchievementResultCallback writes the reply's extend under
         * it, so it must match the key read in queryMyAchievement.
         */
        const val TAG_REQUEST_ENTITY_EXTEND = "my_achievement_request_extend"
        private const val TAG_TEAM_REQUEST_ENTITY_EXTEND = "my_team_achievement_request_extend"
        private const val SERVICE_DOMAIN = "callme_anchor"
        private const val METHOD_QUERY_MY_ACHIEVEMENT = "queryMyAchievement"
        private const val METHOD_QUERY_MY_TEAM_ACHIEVEMENT = "queryMyTeamAchievement"
    }

    override fun queryMyTeamAchievement(page: Int, pageSize: Int, begTime: Long, endTime: Long, callback: TeamIncomeCallback) {

        // orEmpty keeps a null from the prefs out of the map, whose value type Any does not allow
        // null.
        val extend = PrefsHelper.prefs().getString(TAG_TEAM_REQUEST_ENTITY_EXTEND, "").orEmpty()

        val requestBody = hashMapOf<String, Any>().apply {
            put("page", page)
            put("extend", extend)
            put("pageSize", pageSize)
            put("begTime", begTime)
            put("endTime", endTime)
        }
        // The callbacks nest as request callback, then result callback, then the caller's
        // TeamIncomeCallback. The request callback passes the parsed MyTeamAchievement on as Any,
        // and the result callback casts it back.
        val messageCallback = MyTeamAchievementResultCallback(callback)
        val extras = hashMapOf<String, String>()
        // an empty request body is sent as "{}"
        var json = "{}"
        // The map always holds five entries here, so "{}" is sent only when Gson throws
        // JsonIOException.
        if (requestBody.isNotEmpty()) {
            try {
                json = Gson().toJson(requestBody)
            } catch (e: JsonIOException) {
                FrameworkLogger.e("ServiceWorker", " parse map --> $requestBody  to json string failed !!  msg --> ${e.message}")
                e.printStackTrace()
            }
        }
        MessageChannel.send(SERVICE_DOMAIN, METHOD_QUERY_MY_TEAM_ACHIEVEMENT, json,
                            MyTeamAchievementRequestCallback(messageCallback), "", extras, true)

    }

    override fun queryMyAchievement(callback: PersionIncomeCallback) {

        val extend = PrefsHelper.prefs().getString(TAG_REQUEST_ENTITY_EXTEND, "").orEmpty()

        val requestBody = hashMapOf<String, Any>().apply {
            put("extend", extend)
        }
        val messageCallback = MyAchievementResultCallback(callback)
        val extras = hashMapOf<String, String>()
        // an empty request body is sent as "{}"
        var json = "{}"
        if (requestBody.isNotEmpty()) {
            try {
                json = Gson().toJson(requestBody)
            } catch (e: JsonIOException) {
                FrameworkLogger.e("ServiceWorker", " parse map --> $requestBody  to json string failed !!  msg --> ${e.message}")
                e.printStackTrace()
            }
        }
        MessageChannel.send(SERVICE_DOMAIN, METHOD_QUERY_MY_ACHIEVEMENT, json,
                            MyAchievementRequestCallback(messageCallback), "", extras, true)


    }
}
