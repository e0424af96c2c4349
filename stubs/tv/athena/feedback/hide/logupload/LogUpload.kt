// Stand-in for the athena feedback SDK's log-upload helpers: zipping, image saving, size limits and the nyy form field.
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import tv.athena.auth.api.AuthInfo
import tv.athena.feedback.api.FeedbackData

object LogUploadConfig {
    /** Largest zip part, in MB. */
    fun getMaxZipSize(): Int = 10
}

object FeedbackFileUtils {
    fun getImageSizeLimit(): Long = 3L * 1024 * 1024

    fun deleteDir(dir: File): Boolean = dir.deleteRecursively()

    /** Zips [files] and everything in [tempDir] (the feedback images) into a new zip in [outDir]; its path, or null when it fails. */
    fun zipLogs(tempDir: String, files: Array<File>, outDir: String): String? = try {
        val zip = File(outDir, "feedback_${System.nanoTime()}.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (f in files + (File(tempDir).listFiles() ?: emptyArray())) {
                if (!f.isFile) continue
                out.putNextEntry(ZipEntry(f.name))
                f.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        zip.absolutePath
    } catch (e: Exception) {
        null
    }

    fun saveBitmap(bitmap: Bitmap, fileName: String, dir: String, format: Bitmap.CompressFormat): String {
        val file = File(dir, fileName)
        file.outputStream().use { bitmap.compress(format, 90, it) }
        return file.absolutePath
    }
}

/** The "nyy" form field: the feedback's id, tag, text and user as JSON. */
object FeedbackNyyValue {
    fun from(data: FeedbackData): String = JSONObject()
        .put("feedbackId", data.getFeedbackId())
        .put("reportTag", data.getReportTag())
        .put("detail", data.getDetail() ?: "")
        .put("uid", AuthInfo.getUid())
        .toString()
}
