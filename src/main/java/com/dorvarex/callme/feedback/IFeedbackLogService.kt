/*
 * Feedback contract resolved through the axis locator: feedback starts a log upload, and
 * feedLogReportReq posts one report whose reply goes to the callback, which may be null.
 */
package com.dorvarex.callme.feedback

import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.service.IMessageCallback2

interface IFeedbackLogService {
    /** Uploads the app's logs as a feedback with [detail]. */
    fun feedback(detail: String)

    /** Reports one uploaded log part's [url] to the server. */
    fun feedLogReportReq(
        uid: Long,
        feedbackType: Int,
        suggestIds: String,
        detail: String?,
        url: String?,
        callback: IMessageCallback2<CommonPbConfig.CommonResponse>?
    )
}
