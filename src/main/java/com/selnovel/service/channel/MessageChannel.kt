/*
 * Sends a JSON function call through ServiceTransport and parses the reply bytes into a protobuf
 * nano message that the callback supplies. The caller then gets either a filled MessageResponse or
 * a failure.
 */
package com.selnovel.service.channel

import com.dorvarex.callme.framework.service.IMessageCallback2
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceTransport

/**
 * Sends a function call with a JSON body to a backend service. The reply fills the message from
 * `callback.get()`; a transport error or an unreadable reply reaches `onMessageFail`.
 */
object MessageChannel {
    fun <T : MessageNano> send(
        serviceName: String,
        funcName: String,
        json: String,
        callback: IMessageCallback2<T>,
        context: String,
        headers: Map<String, String>,
        retry: Boolean
    ) {
        // The body goes as the JSON's UTF-8 bytes, and the headers are passed through to the
        // transport.
        ServiceTransport.send(serviceName, funcName, json.toByteArray(), headers) { bytes, ex ->
            val message = callback.get()
            // A transport error takes precedence and skips parsing. The reply is merged into the
            // message only when there is no error.
            val error = ex ?: try {
                // A null reply counts as unreadable, so it takes the same failure path as bytes
                // that do not parse.
                MessageNano.mergeFrom(message, bytes ?: throw InvalidProtocolBufferNanoException("no reply"))
                null
            } catch (e: InvalidProtocolBufferNanoException) {
                e
            }
            // Every failure carries code -1, whatever its cause.
            if (error == null) callback.onMessageSuccess(MessageResponse(message))
            else callback.onMessageFail(ServiceFailResult(-1), error)
        }
    }
}
