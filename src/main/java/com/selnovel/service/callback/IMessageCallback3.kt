/*
 * Declares how a parsed backend reply, or a failure with its code, reaches the caller.
 */
package com.selnovel.service.callback

/** A backend call's reply with its data parsed. */
interface IMessageCallback3<T> {
    fun onMessageSuccess(data: T?, code: Int, msg: String)

    fun onMessageFail(errorCode: Int, ex: Exception?)
}
