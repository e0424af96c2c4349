// Stand-in for the athena file-transfer SDK: "uploads" store the files under <files>/uploads and answer their file:// url.
package tv.athena.filetransfer.api

import java.io.File
import tv.athena.core.axis.AxisProvider
import tv.athena.util.RuntimeInfo

data class UploadFileInfo(val filePath: String, val fileName: String, val mimeType: String, val formField: String)

data class UploadInfo(val url: String, val files: List<UploadFileInfo>, val params: Map<String, String>, val headers: Map<String, String>?)

interface IFileTransferCallback {
    fun onProgressChange(progress: Int)
    fun onComplete(url: String)
    fun onFailure(msg: String)
    fun onCanceled()
    fun onPaused()
}

interface IFileTransferService {
    fun uploadFile(info: UploadInfo, callback: IFileTransferCallback)
}

object FileTransferService : IFileTransferService {
    /** Every upload taken, with the url it was answered with. */
    val uploads = java.util.Collections.synchronizedList(ArrayList<Pair<UploadInfo, String>>())

    /** Upload urls (by prefix) that a test makes unreachable: an upload to one fails. */
    val unreachable = java.util.concurrent.CopyOnWriteArrayList<String>()

    override fun uploadFile(info: UploadInfo, callback: IFileTransferCallback) {
        if (unreachable.any { info.url.startsWith(it) }) return callback.onFailure("unreachable: ${info.url}")
        val dir = File(RuntimeInfo.appContext().filesDir, "uploads/${System.nanoTime()}").apply { mkdirs() }
        try {
            info.files.forEachIndexed { i, f ->
                File(f.filePath).copyTo(File(dir, f.fileName), overwrite = true)
                callback.onProgressChange((i + 1) * 100 / info.files.size)
            }
        } catch (e: Exception) {
            callback.onFailure(e.toString())
            return
        }
        val url = dir.toURI().toString()
        uploads.add(info to url)
        callback.onComplete(url)
    }
}

class `IFileTransferService$$AxisBinder` : AxisProvider<IFileTransferService> {
    override fun buildAxisPoint(clazz: Class<IFileTransferService>): IFileTransferService = FileTransferService
}
