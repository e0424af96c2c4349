package com.dorvarex.callme.framework.bean

import tv.athena.core.sly.SlyMessage

/**
 *
 * Description : 匹配用户需求
 * Class name : MatchUser
 */
data class MatchUser(val name: String? = null) : SlyMessage
