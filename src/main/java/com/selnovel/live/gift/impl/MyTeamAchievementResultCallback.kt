/*
 * Casts the parsed reply back to MyTeamAchievement and passes it, possibly null, to
 * TeamIncomeCallback, logging the reply's msg. Failures go to onFail with their code.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.TeamIncomeCallback
import com.selnovel.live.gift.bean.MyTeamAchievement
import com.selnovel.service.callback.IMessageCallback3
import com.dorvarex.callme.framework.log.FrameworkLogger

class MyTeamAchievementResultCallback(private val callback: TeamIncomeCallback) : IMessageCallback3<Any> {
    override fun onMessageSuccess(data: Any?, code: Int, msg: String) {
        handleSuccess(data as MyTeamAchievement?, code, msg)
    }

    fun handleSuccess(data: MyTeamAchievement?, code: Int, msg: String) {
        FrameworkLogger.i("IncomeImpl", "IncomeImpl :: onMessageSuccess msg = $msg")

        // There is no code check, so a null bean from a failed parse still arrives through
        // onSuccess.
        callback.onSuccess(data)
    }

    override fun onMessageFail(errorCode: Int, ex: Exception?) {
        FrameworkLogger.i("IncomeImpl", "IncomeImpl onMessageFail :${ex?.message}")
        callback.onFail(errorCode, ex)
    }

}
