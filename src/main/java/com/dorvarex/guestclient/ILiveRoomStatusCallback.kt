/*
 * The two outcomes of a connect request: a failure with a code and text, or a success.
 */
package com.dorvarex.guestclient

/**
 * Result of the apply-connect (on-mic) request.
 */
interface ILiveRoomStatusCallback {

    fun onInviteOnMicFailCallback(errorCode: Int, desc: String)

    fun onInviteOnMicSuccessCallback()
}
