/*
 * One shared uploader. storeUrl maps a store path to a file: URI under the app's files directory,
 * and uploadFile sends one file there through the located transfer service. The resolved url, or a
 * failure, is passed to the caller's UploadCallBack.
 */
package com.dorvarex.callme.feedback.util

import java.io.File
import java.net.URI
import tv.athena.core.axis.ServiceLocator
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.UploadFileInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.util.RuntimeInfo

/**
 * Uploads files to the app's upload store through the file transfer service.
 */
class UploadUtil private constructor() {

    interface UploadCallBack {
        fun onSuccess(url: String?)
        fun onFail()
    }

    /** The store's url for [path]: a place on this device. */
    fun storeUrl(path: String): String = File(RuntimeInfo.appContext().filesDir, "uploads/$path").toURI().toString()

    /** Uploads [filePath] as [remoteDir]/[fileName] and answers the uploaded file's url. */
    fun uploadFile(filePath: String, remoteDir: String, fileName: String, callback: UploadCallBack) {
        // Without a transfer service the callback fails at once, on the calling thread.
        val service = ServiceLocator.getService(IFileTransferService::class.java) ?: return callback.onFail()
        // Every file is sent with the zip MIME type, whatever it holds.
        val info = UploadInfo(storeUrl("$remoteDir/$fileName"), listOf(UploadFileInfo(filePath, fileName, "application/zip", "file")), emptyMap(), null)
        service.uploadFile(info, object : IFileTransferCallback {
            override fun onProgressChange(progress: Int) {}

            // resolve replaces the url's last segment: file:/a/dir/x with name log.zip gives
            // file:/a/dir/log.zip, while a url ending in / gets the name appended.
            override fun onComplete(url: String) = callback.onSuccess(URI(url).resolve(fileName).toString())

            override fun onFailure(msg: String) = callback.onFail()

            // A cancel counts as a failure; progress and pause are ignored.
            override fun onCanceled() = callback.onFail()

            override fun onPaused() {}
        })
    }

    companion object {
        private val instance = UploadUtil()

        fun getInstance(): UploadUtil = instance
    }
}
