/*
 * Income beans whose classes and fields @Keep protects from removal and renaming by the shrinker.
 * Every property has a default, so each class also gets a constructor without arguments.
 */
package com.selnovel.live.gift.bean

import androidx.annotation.Keep

/** A page of the own achievement; [extend] is handed back on the next query to page on. */
@Keep
data class MyAchievementBean(var extend: String? = null, var items: List<AchievementItem> = emptyList())

/** One day's income: coins earned, call minutes and gifts received. */
@Keep
data class AchievementItem(var date: String? = null, var income: Long = 0L, var callMinutes: Int = 0, var gifts: Int = 0)

/** A page of the team's achievement: each member's income, and the total count of members. */
@Keep
data class MyTeamAchievement(var extend: String? = null, var total: Int = 0, var items: List<Member> = emptyList()) {
    @Keep
    data class Member(var uid: Long = 0L, var nickname: String? = null, var income: Long = 0L, var time: Long = 0L)
}
