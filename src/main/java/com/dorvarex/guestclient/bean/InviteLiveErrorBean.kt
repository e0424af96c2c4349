package com.dorvarex.guestclient.bean

/**
 * The JSON body of apply error 101: 5 no coins, 6 busy, 7 cannot be called, 8 offline.
 */
data class InviteLiveErrorBean(val code: Int = 0)
