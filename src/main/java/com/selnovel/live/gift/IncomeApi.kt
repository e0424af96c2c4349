/*
 * Both queries answer through a callback. The own query takes no arguments and yields
 * AchievementItem rows, while the team query pages by page and pageSize within begTime to endTime
 * and may yield null data; failures carry a code and a nullable exception.
 */
package com.selnovel.live.gift

import com.selnovel.live.gift.bean.AchievementItem
import com.selnovel.live.gift.bean.MyTeamAchievement

/**
 * An anchor's income: the own achievement and the team's, paged by time.
 */
interface IncomeApi {
    fun queryMyTeamAchievement(page: Int, pageSize: Int, begTime: Long, endTime: Long, callback: TeamIncomeCallback)
    fun queryMyAchievement(callback: PersionIncomeCallback)
}

interface PersionIncomeCallback {
    fun onSuccess(items: List<AchievementItem>)
    fun onFail(errorCode: Int, ex: Exception?)
}

interface TeamIncomeCallback {
    fun onSuccess(data: MyTeamAchievement?)
    fun onFail(errorCode: Int, ex: Exception?)
}
