/*
 * Callback that receives the InviteParams built for a successful match.
 */
package com.dorvarex.live.api

interface IMatchSuccessCallback {
    fun onMatchSucceed(params: InviteParams)
}
