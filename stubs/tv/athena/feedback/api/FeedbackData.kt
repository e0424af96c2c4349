// Stand-in for the athena feedback SDK's request: id, attached images, text, report url/tag and the result listener.
package tv.athena.feedback.api

class FeedbackData(
    private val feedbackId: String,
    private val detail: String? = null,
    private val imagePaths: List<String>? = null,
    private val statusListener: FeedbackStatusListener? = null,
    private val reportUrl: String? = null,
    private val fileMimeType: String? = null
) {
    private var reportTag = ""

    fun getFeedbackId(): String = feedbackId
    fun getDetail(): String? = detail
    fun getImagePaths(): List<String>? = imagePaths
    fun getStatusListener(): FeedbackStatusListener? = statusListener
    fun getReportUrl(): String? = reportUrl
    fun getFileMimeType(): String? = fileMimeType
    fun getReportTag(): String = reportTag
    fun setReportTag(tag: String) {
        reportTag = tag
    }

    interface FeedbackStatusListener {
        fun onComplete()
        fun onProgressChange(progress: Int)
        fun onFailure(reason: FailReason)

        enum class FailReason { CollectLogFail, UploadFail }
    }
}
