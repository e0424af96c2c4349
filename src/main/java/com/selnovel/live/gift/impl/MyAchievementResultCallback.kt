/*
 * Receives the parsed MyAchievementBean and stores its extend token for the next
 * queryMyAchievement request. It then hands the item list to PersionIncomeCallback. Failures are
 * logged and forwarded with their code.
 */
package com.selnovel.live.gift.impl

import com.selnovel.live.gift.PersionIncomeCallback
import com.selnovel.live.gift.bean.AchievementItem
import com.selnovel.live.gift.bean.MyAchievementBean
import com.selnovel.service.callback.IMessageCallback3
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.PrefsHelper

class MyAchievementResultCallback(private val callback: PersionIncomeCallback) : IMessageCallback3<Any> {
    override fun onMessageSuccess(data: Any?, code: Int, msg: String) {
        handleSuccess(data as MyAchievementBean?, code, msg)
    }

    fun handleSuccess(data: MyAchievementBean?, code: Int, msg: String) {

        val itemList = arrayListOf<AchievementItem>()
        // A null bean, as from a failed parse, leaves the stored token unchanged and delivers an
        // empty list. Code and msg are not consulted.
        data?.let {
            PrefsHelper.prefs().putString(IncomeApiImpl.TAG_REQUEST_ENTITY_EXTEND, data.extend).apply()
            itemList.addAll(it.items)
        }
        callback.onSuccess(itemList)
    }

    override fun onMessageFail(errorCode: Int, ex: Exception?) {
        FrameworkLogger.i("IncomeImpl", "IncomeImpl onMessageFail :${ex?.message}")
        callback.onFail(errorCode, ex)
    }

}
