/*
 * The type parameter lets each caller choose the reply's message class; LoggedReply in the
 * feedback service, for one, returns a new empty CommonResponse from get.
 */
package com.dorvarex.callme.framework.service

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** A backend call's reply: [get] supplies the message the reply fills. */
interface IMessageCallback2<T : MessageNano> {
    fun get(): T

    fun onMessageSuccess(response: MessageResponse<T>)

    fun onMessageFail(errorCode: ServiceFailResult, e: Exception?)
}
