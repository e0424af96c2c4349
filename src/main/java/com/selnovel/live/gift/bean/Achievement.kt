package com.selnovel.live.gift.bean

import androidx.annotation.Keep

/** The own achievement page; [extend] is handed back on the next query to page on. */
@Keep
data class MyAchievementBean(var extend: String? = null, var items: List<AchievementItem> = emptyList())

/** One income entry: when, how many coins and what for. */
@Keep
data class AchievementItem(var time: Long = 0L, var coins: Long = 0L, var desc: String? = null)

/** A page of the team's achievement with its total. */
@Keep
data class MyTeamAchievement(var extend: String? = null, var total: Long = 0L, var items: List<AchievementItem> = emptyList())
