/*
 * Implements the feedback contract. feedback wraps the detail in a FeedbackData whose report url
 * is a file in the app's upload store and hands it to a LogUploadTask. feedLogReportReq encodes
 * its arguments as JSON and sends them on the message channel. A caller passing no callback gets
 * LoggedReply, which logs the reply code or the failure.
 */
package com.dorvarex.callme.feedback.impl

import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.feedback.IFeedbackLogService
import com.dorvarex.callme.feedback.util.UploadUtil
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.google.gson.Gson
import com.selnovel.service.channel.MessageChannel
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthInfo
import tv.athena.feedback.api.FeedbackData
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

@ServiceRegister(serviceInterface = IFeedbackLogService::class)
class FeedbackLogServiceImpl : IFeedbackLogService {

    /** The logs go with the feedback's zip part to the upload store, never to a remote host. */
    override fun feedback(detail: String) {
        // The id joins the signed-in uid and the current time in ms, e.g. 42_1000 for uid 42 at ms
        // 1000, so ids from one user differ unless sent in the same millisecond.
        val data = FeedbackData(
            "${AuthInfo.getUid()}_${System.currentTimeMillis()}",
            detail,
            reportUrl = UploadUtil.getInstance().storeUrl("feedback_report"),
            fileMimeType = "application/zip"
        )
        LogUploadTask(data, FEEDBACK_TYPE_LOG).uploadLogs()
    }

    override fun feedLogReportReq(
        uid: Long,
        feedbackType: Int,
        suggestIds: String,
        detail: String?,
        url: String?,
        callback: IMessageCallback2<CommonPbConfig.CommonResponse>?
    ) {
        // Gson leaves out null map values by default, so a null detail or url is absent from the
        // JSON rather than written as null.
        val json = Gson().toJson(mapOf("uid" to uid, "feedbackType" to feedbackType, "suggestIds" to suggestIds, "detail" to detail, "url" to url))
        MessageChannel.send("callme_feedback", "feedLogReportReq", json, callback ?: LoggedReply, "", emptyMap(), true)
    }

    private object LoggedReply : IMessageCallback2<CommonPbConfig.CommonResponse> {
        /**
         * A fresh empty message for each reply to fill.
         */
        override fun get(): CommonPbConfig.CommonResponse = CommonPbConfig.CommonResponse()

        override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
            FrameworkLogger.i("FeedbackLogService", "feedLogReportReq code:${response.message.code}")
        }

        override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
            // w goes only to logcat, so a failed report does not reach the log files.
            FrameworkLogger.w("FeedbackLogService", "feedLogReportReq failed: $e")
        }
    }

    companion object {
        /** Log feedback; never -1, which LogUploadTask keeps for its url-file uploads. */
        const val FEEDBACK_TYPE_LOG = 1
    }
}
