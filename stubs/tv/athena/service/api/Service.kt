// Stand-in for the athena service SDK: channel replies, failures and the transport that reaches the in-process backend.
package tv.athena.service.api

import android.os.Handler
import android.os.Looper
import backend.BackendServer
import com.google.protobuf.nano.MessageNano

/** A reply: [message] is the caller's message filled from the reply bytes. */
class MessageResponse<T>(val message: T)

/** A failed call. */
class ServiceFailResult(val resultCode: Int)

object ServiceTransport {
    private val main = Handler(Looper.getMainLooper())

    /** Runs [funcName] of [serviceName] on the backend and posts its reply bytes, or the failure, to the main looper. */
    fun send(serviceName: String, funcName: String, body: ByteArray, headers: Map<String, String>, reply: (ByteArray?, Exception?) -> Unit) {
        val answer = try {
            Result.success(BackendServer.handle(serviceName, funcName, String(body, Charsets.UTF_8), headers))
        } catch (e: Exception) {
            Result.failure(e)
        }
        main.post { reply(answer.getOrNull(), answer.exceptionOrNull() as Exception?) }
    }
}
