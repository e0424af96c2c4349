/*
 * Robolectric tests for the feedback log upload. LogUploadTask splits dated log zips into parts,
 * uploads them and reports each one to the fake backend; its outcome reaches a listener that
 * records events. The tests read and reset the task's static uploading flag and last upload time
 * through reflection. Uploads finish off the main thread, so each test polls the main looper until
 * an event arrives and the flag drops.
 */
package com.dorvarex.callme.feedback.impl

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.dorvarex.callme.feedback.IFeedbackLogService
import com.dorvarex.callme.feedback.util.UploadUtil
import java.io.File
import java.io.RandomAccessFile
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.filetransfer.api.FileTransferService

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logDir = File(app.filesDir, "logs")
    /**
     * Completion is recorded as the string "complete" and each failure as its FailReason, so one
     * list shows both the order and the kind of outcomes.
     */
    private val events = ArrayList<Any>()
    private val listener = object : FeedbackData.FeedbackStatusListener {
        override fun onComplete() { events.add("complete") }

        override fun onProgressChange(progress: Int) {}

        override fun onFailure(reason: FailReason) { events.add(reason) }
    }

    private fun task(images: List<String>? = null) =
        LogUploadTask(FeedbackData("fb1", "d", images, listener, UploadUtil.getInstance().storeUrl("report")), 1)

    /** The upload state is process-wide: each test starts past the 5 s spacing. */
    private fun state(name: String) = LogUploadTask::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * A null receiver reads the static field, so this returns the task's shared flag.
     */
    private fun uploading() = state("uploading").getBoolean(null)

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms between checks. On
     * timeout it returns silently and leaves the assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * setLength makes a file of the given size (4 MB by default) without writing any content. The
     * single-digit day keeps the names sorted for days 1 to 9.
     */
    private fun datedLog(day: Int, megabytes: Long = 4) = File(logDir, "logs_2099_01_0${day}_10_00.zip").also {
        RandomAccessFile(it, "rw").use { f -> f.setLength(megabytes * 1024 * 1024) }
    }

    @Before
    fun freshLogs() {
        AuthInfo.signIn(5)
        // Logs from earlier tests are removed and the backend's report list is emptied, so every
        // count starts at zero.
        logDir.deleteRecursively()
        logDir.mkdirs()
        BackendServer.feedbackReports.clear()
        state("lastUploadTime").setLong(null, 0L)
    }

    @Test
    fun partsAreUploadedReportedAndLastTwoLogsKept() {
        datedLog(1, 11) // over a whole 10 MB part: it goes alone, the next two share a part
        (2..3).forEach { datedLog(it) }
        task().uploadLogs()
        waitFor { events.isNotEmpty() && !uploading() }
        assertEquals(listOf<Any>("complete"), events)
        val reports = BackendServer.feedbackReports.toList()
        // Two parts give two reports: one report's id carries the part prefix, and the other
        // carries the plain feedback id.
        assertEquals(listOf("#part01#fb1", "fb1"), reports.map { it.getString("suggestIds") }.sorted())
        // Each report's url is a file URI that must point to an existing stored file.
        assertTrue(reports.all { File(URI(it.getString("url"))).isFile })
        // Only the day-1 log is deleted after the upload; the two newest logs remain.
        assertEquals(listOf("logs_2099_01_02_10_00.zip", "logs_2099_01_03_10_00.zip"),
            logDir.list()!!.filter { it.startsWith("logs_2099") }.sorted())

        ServiceLocator.getService(IFeedbackLogService::class.java)!!.feedback("again")
        // This wait never ends early. The full 500 rounds give a second upload time to run, and
        // the unchanged count then shows that the repeated feedback adds no report.
        waitFor { false }
        assertEquals(2, BackendServer.feedbackReports.size)
    }

    @Test
    fun failedZipReportsCollectLogFail() {
        // a log named like the attached image's copy cannot go into the same zip
        File(logDir, "upload_img0.jpg").writeText("log")
        val image = File(app.cacheDir, "shot.jpg").apply { writeText("image") }
        task(listOf(image.path)).uploadLogs()
        waitFor { events.isNotEmpty() && !uploading() }
        // Exactly one event is expected, so a later complete or UploadFail would also fail the
        // test.
        assertEquals(listOf<Any>(FailReason.CollectLogFail), events)
    }

    @Test
    fun failedUploadsEndInUploadFailAndALaterUploadRuns() {
        datedLog(1)
        // the part itself cannot be uploaded
        FileTransferService.unreachable.add(UploadUtil.getInstance().storeUrl("feedback_"))
        task().uploadLogs()
        waitFor { events.isNotEmpty() && !uploading() }
        // An extra idle runs any callbacks still queued, so a second event arriving after the
        // failure would show up in the list.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(FailReason.UploadFail), events)

        // the part goes up, its url file does not
        events.clear()
        FileTransferService.unreachable.run { clear(); add(UploadUtil.getInstance().storeUrl("report")) }
        // Reset so the spacing after the first attempt does not block this one.
        state("lastUploadTime").setLong(null, 0L)
        task().uploadLogs()
        waitFor { events.isNotEmpty() && !uploading() }
        assertEquals(listOf<Any>(FailReason.UploadFail), events)

        // healthy again: the next feedback runs
        FileTransferService.unreachable.clear()
        state("lastUploadTime").setLong(null, 0L)
        // This only starts if the failures cleared the shared uploading flag.
        ServiceLocator.getService(IFeedbackLogService::class.java)!!.feedback("again")
        waitFor { BackendServer.feedbackReports.size == 2 && !uploading() }
        // The last report belongs to this feedback and is identified by its detail text.
        assertEquals("again", BackendServer.feedbackReports.last().getString("detail"))
    }

    @Test
    fun feedbackServiceUploadsAndReportsItsDetail() {
        datedLog(1)
        ServiceLocator.getService(IFeedbackLogService::class.java)!!.feedback("gift to self")
        waitFor { BackendServer.feedbackReports.isNotEmpty() && !uploading() }
        assertEquals("gift to self", BackendServer.feedbackReports.single().getString("detail"))
    }
}
