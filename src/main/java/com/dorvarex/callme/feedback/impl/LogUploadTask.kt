/*
 * Collects the app's log files, zips them into one or more parts and uploads each part, reporting
 * progress and outcome to the feedback's status listener on the main thread. uploadLogs builds an
 * io-thread Observable that emits one (zip path, part index, date suffix) triple per part, and
 * flatMap turns each triple into an upload from uploadFileAsync. A part uploads in two stages:
 * first the zip through UploadUtil, then a text file holding the zip's url through
 * IFileTransferService. The failed and multiPart flags, the stored disposable and the companion's
 * uploading and lastUploadTime are shared by all these callbacks.
 */
package com.dorvarex.callme.feedback.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.dorvarex.callme.feedback.IFeedbackLogService
import com.dorvarex.callme.feedback.util.UploadUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.FeedbackFileUtils
import tv.athena.feedback.hide.logupload.FeedbackNyyValue
import tv.athena.feedback.hide.logupload.LogUploadConfig
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.UploadFileInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.Logger
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.file.FileUtils
import tv.athena.util.image.YYImageUtils

class LogUploadTask constructor(
        private val feedbackData: FeedbackData,
        private val feedbackType: Int
) {
    /**
     * The state in the companion is shared by every LogUploadTask, so the busy flag and the
     * throttle apply across instances.
     */
    companion object {
        /**
         * Set while an upload chain runs. It is cleared in onComplete, in onError or in a transfer
         * onFailure, and each of these also stamps lastUploadTime.
         */
        private var uploading = false
        private var lastUploadTime = 0L
        private var TAG = "feedback_LogUploadTask"
        private val DATE_PATTERN = Pattern.compile("(19|20)\\d{2}_[0-1][0-9]_[0-9]{2}_[0-9]{2}_[0-9]{2}")
        /**
         * 默认上报地址
         */
        private var REPORT_URL = "http://feedback.example/userFeedback"

    }

    /**
     * Set by a failed collection or a failed part upload; once it is true, onComplete skips the
     * listener's onComplete callback.
     */
    private var failed = false
    /**
     * Turns true as soon as one split leaves files for a later part and is never reset, after
     * which buildUploadRequest adds a #partNN# prefix.
     */
    private var multiPart: Boolean = false
    private var logDir = StorageUtils.getRootDir(RuntimeInfo.appContext()).toString() + File.separator + "logs"//日志压缩包临时目录
    private var tempDir = logDir + File.separator + "tempDir"//提交图片压缩包临时目录
    private var tempLogUrlFile = logDir + File.separator + "tempLogUrlFile.txt"//日志包地址临时文件
    /**
     * Subscription of the current chain, stored in onSubscribe; it is disposed before a new run
     * starts and when a file transfer fails.
     */
    private var disposable: Disposable? = null
    /**
     * Read once at construction and used in every report tag and report id.
     */
    private var feedbackId = feedbackData.getFeedbackId()

    fun uploadLogs() {
        // Runs only when no upload is in progress and more than five seconds have passed since the
        // last one ended; lastUploadTime starts at 0, so the first call passes.
        if (!uploading && System.currentTimeMillis() - lastUploadTime > TimeUnit.SECONDS.toMillis(5)) {
            uploading = true
            disposable?.dispose()
            Observable.create<Triple<String, Int, String>> {
                //先flush
                ServiceLocator.getService(ILogService::class.java)?.flush()
                //清空临时日志目录
                resetTempDir()
                //复制反馈图片到临时目录
                prepareImages(feedbackData.getImagePaths())
                //获取日志列表
                val logList = ServiceLocator.getService(ILogService::class.java)?.fileLogList()
                //创建日志压缩包（可能有多个）
                val logZipList = ArrayList<File>()
                // Incremented after each emission, so parts are numbered 0, 1, 2 in the order
                // their zips are built.
                var offset = 0//part序号，第一个part为0
                var remainedList = mutableListOf<File>()
                // Each pass zips what fits the size budget and carries the rest to the next pass,
                // ending when a split leaves nothing over. A pass takes at least the first
                // existing regular file, and it drops missing files and directories, so the
                // remainder shrinks each time.
                do {
                    //第一次先上传以前的日志，并保存无法压缩的日志，当作下一批压缩的日志列表

                    val subLogList = if (remainedList.isNotEmpty()) {
                        // The array is copied here because remainedList is cleared next, before
                        // splitLogFiles refills it.
                        remainedList.toTypedArray()
                    } else {
                        logList
                    }

                    logZipList.clear()
                    remainedList.clear()
                    //分割进合适的部分
                    splitLogFiles(logZipList, remainedList, subLogList)

                    //如果日志文件是分割的则multiPart为true
                    if (!multiPart) {
                        // Updated before onNext, because buildUploadRequest runs synchronously
                        // inside flatMap for this part and must already see whether a split
                        // happened; for part 0 this decides whether it gets #part00#.
                        multiPart = remainedList.isNotEmpty()
                    }

                    var postFix = ""
                    // The suffix is built only for two or more files: key1 comes from the last
                    // dated file in the list and key2 from the first, giving #key1-key2#. If no
                    // file in the part carries a date, both keys come back empty and no suffix is
                    // added.
                    if (logZipList.size >= 2) {
                        //有2个及以上文件，则加上日期区间后缀标记
                        val key1 = logZipList.listIterator(logZipList.size).let {
                            var key: String
                            var file: File? = null
                            while (it.hasPrevious()) {
                                file = it.previous()
                                key = file.name
                                if (!TextUtils.isEmpty(extractDateKey(key))) {
                                    break
                                }
                            }
                            extractDateKey(file?.name ?: "")
                        }
                        val key2 = logZipList.iterator().let {
                            var key: String
                            var file: File? = null
                            while (it.hasNext()) {
                                file = it.next()
                                key = file.name
                                if (!TextUtils.isEmpty(extractDateKey(key))) {
                                    break
                                }
                            }
                            extractDateKey(file?.name ?: "")
                        }

                        if (key1.isNotEmpty() && key2.isNotEmpty()) {
                            postFix = "#${key1}-${key2}#"
                        }
                    }

                    // zipLogs receives tempDir, where prepareImages put the images, together with
                    // this part's log files; a null result is emitted as an empty path.
                    val url = FeedbackFileUtils.zipLogs(tempDir, logZipList.toTypedArray(), logDir)
                    it.onNext(Triple(url ?: "", offset++, postFix))
                } while (remainedList.isNotEmpty())

                it.onComplete()
            }.subscribeOn(Schedulers.io())
                    .flatMap {
                        Logger.info(TAG, "${it.second},上传:$it")
                        // An empty path means zipping failed. For part 0 the collection is
                        // reported as CollectLogFail, while a later part only contributes a single
                        // false and the stream goes on with the remaining parts.
                        if (!TextUtils.isEmpty(it.first)) {
                            uploadFileAsync(it, buildUploadRequest(it), feedbackType)
                        } else {
                            if (it.second == 0) {
                                //压缩错误失败
                                failed = true
                                AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                                    feedbackData.getStatusListener()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
                                })
                            }
                            //非第一个part时，出错可以不中断上传，最终返回失败即可
                            Observable.create(FalseEmitterSubscriber.instance)
                        }
                    }.subscribe(object : Observer<Boolean> {
                        override fun onNext(t: Boolean) {
                            handleResult(t)
                        }

                        fun handleResult(t: Boolean) {
                        }

                        // Reached once the source and every inner part Observable have completed.
                        override fun onComplete() {
                            Logger.info(TAG, "完成")
                            if (!failed) {
                                AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                                    feedbackData.getStatusListener()?.onComplete()
                                })
                            }
                            uploading = false
                            lastUploadTime = System.currentTimeMillis()

                            // The log directory is pruned after the upload. Among files whose
                            // names carry a date key, the last two in list order are kept, and
                            // every other entry, dated or not, is deleted recursively.
                            val logFiles = ServiceLocator.getService(ILogService::class.java)?.fileLogList()
                            //返回最后2个未压缩成日志的日志文件集合
                            val remainedFile = logFiles
                                    ?.filter { !TextUtils.isEmpty(extractDateKey(it.name)) }
                                    ?.takeLast(2)
                            //删除其余日志文件
                            logFiles?.map {
                                //保留最后2个日志文件
                                if (remainedFile == null || !remainedFile.contains(it)) {
                                    it.deleteRecursively()
                                }
                            }
                        }

                        // Keeping the Disposable lets the next uploadLogs call and a failing file
                        // transfer cancel this chain.
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        // Reports CollectLogFail and reopens the gate, so a new upload can start
                        // once five seconds have passed.
                        override fun onError(e: Throwable) {
                            Logger.info(TAG, "异常:$e")
                            failed = true
                            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                                feedbackData.getStatusListener()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
                            })
                            uploading = false
                            lastUploadTime = System.currentTimeMillis()
                        }
                    })
        }

    }

    /**
     * 分割日志文件到可以上传的日志文件集合中，并保存后续需要压缩的文件列表
     */
    private fun splitLogFiles(result: MutableList<File>, remained: MutableList<File>, subCollect: Array<File>?) {
        // Null or empty input leaves both lists empty, which ends the part loop in uploadLogs.
        if (subCollect?.isEmpty() != false) return
        // The budget is in bytes, taken from the configured maximum in megabytes: a maximum of 10
        // gives 10485760. Each accepted file is charged its estimated zipped size against it.
        var availableZipFileSize = (LogUploadConfig.getMaxZipSize() * 1024 * 1024).toFloat()
        subCollect.forEach {
            // Missing files and directories are skipped and go to neither list.
            if (it.exists() && !it.isDirectory) {
                val fileName = it.name
                if (isArchive(fileName)) {
                    // Archives count at their full length, since zipping them again saves little.
                    // A file over the whole budget still goes alone into an empty part.
                    if (availableZipFileSize - it.length() >= 0 || result.isEmpty()) {
                        availableZipFileSize -= it.length()
                        result.add(it)
                    } else {
                        remained.add(it)
                    }
                } else {
                    //理论上正常的日志文件大小假设能压缩到原来15%的大小
                    if (availableZipFileSize - it.length() * 0.15f >= 0 || result.isEmpty()) {
                        availableZipFileSize -= it.length() * 0.15f
                        //添加到日志压缩集合
                        result.add(it)
                    } else {
                        //剩余的添加到后面的集合
                        remained.add(it)
                    }
                }
            }
        }
    }

    /**
     * The check is case-sensitive, so a name ending in .ZIP is charged as a plain log.
     */
    private fun isArchive(fileName: String) = fileName.endsWith(".zip") || fileName.endsWith(".7z")


    /**
     * 上传文件
     * @param uploadType 为-1时通过IFileTransferService上传单个文件（用于日志包之外的文件），其他值通过UploadUtil上传
     */
    private fun uploadFileAsync(
            info: Triple<String, Int, String>,
            uploadInfo: UploadInfo,
            uploadType: Int,
            parentEmitter: ObservableEmitter<Boolean>? = null
            ): Observable<Boolean> = Observable.create<Boolean> {
        // In the second stage parentEmitter is the first stage's emitter, so the part Observable
        // that flatMap waits on finishes only when the transfer reports back.
        Logger.info(TAG, "CoroutinesTask uploadFile:${info.first}，uploadInfo:$uploadInfo")
        if (uploadType == -1) {
            ServiceLocator.getService(IFileTransferService::class.java)?.uploadFile(uploadInfo, object : IFileTransferCallback {
                override fun onCanceled() {
                    Logger.info(TAG, "onCanceled")
                    FileUtils.deleteFile(info.first)
                }

                override fun onPaused() {
                    Logger.info(TAG, "onPaused")
                }

                override fun onProgressChange(progress: Int) {
                    Logger.info(TAG, "onProgressChange : $progress")
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                        feedbackData.getStatusListener()?.onProgressChange(progress)
                    })
                }

                override fun onFailure(msg: String) {
                    Logger.info(TAG, "onFailure :$msg")
                    FileUtils.deleteFile(info.first)
                    failed = true
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                        feedbackData.getStatusListener()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
                    })
                    //提供切线程的功能
                    Schedulers.io().scheduleDirect(Runnable {
                        // The parent is the zip-stage emitter that flatMap subscribed to, and both
                        // emitters are fed from an io thread rather than from the transfer
                        // callback's thread.
                        parentEmitter?.onNext(false)
                        parentEmitter?.onComplete()
                        it.onNext(false)
                        it.onComplete()
                    })
                    // Disposing the main subscription stops the parts that have not been uploaded
                    // yet, so neither onComplete nor onError runs: the upload ends here.
                    disposable?.dispose()
                    // The gate is reset here as well, because with the chain disposed neither
                    // onComplete nor onError will reset it.
                    uploading = false
                    lastUploadTime = System.currentTimeMillis()
                }

                override fun onComplete(url: String) {
                    Logger.info(TAG, "onComplete : $url")
                    // In this stage info.first is the url text file written by the first stage, so
                    // this removes that file after its transfer.
                    FileUtils.deleteFile(info.first)
                    Schedulers.io().scheduleDirect(Runnable {
                        parentEmitter?.onNext(true)
                        parentEmitter?.onComplete()
                        it.onNext(true)
                        it.onComplete()
                    })
                }
            })
        } else {
            // The second argument joins feedback_ with AuthInfo.getUid(), and the file name embeds
            // the current time in milliseconds.
            UploadUtil.getInstance().uploadFile(info.first, "feedback_" + AuthInfo.getUid(), "chatlive_android_${System.currentTimeMillis()}.zip", object : UploadUtil.UploadCallBack {
                override fun onSuccess(url: String?) {
                    if (url != null) {
                        // The part's url is reported through IFeedbackLogService before the url
                        // file is transferred.
                        sendReportPart(url, info.second)
                        //把url写入文件，然后上报Athena
                        // Each part has its own url file, so parts uploading at once keep their urls.
                        File(tempLogUrlFile.replace(".txt", "_${info.second}.txt")).let { file ->
                            if (!file.exists()) file.createNewFile()
                            file.writeText(url)
                            // Passing this stage's emitter as parentEmitter means the part
                            // completes only when the url file's transfer succeeds or fails.
                            uploadFileAsync(info, buildUploadRequest(Triple(file.absolutePath, info.second, info.third)), -1, it).subscribe()
                        }
                    } else {
                        Logger.info(TAG, "url == null")
                        onFail()
                    }
                }

                // Also reached when the success callback gets a null url: the part emits false,
                // and its zip is deleted.
                override fun onFail() {
                    failed = true
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                        feedbackData.getStatusListener()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
                    })
                    it.onNext(false)
                    it.onComplete()
                    FileUtils.deleteFile(info.first)
                }
            })
        }
    }

    /**
     * 上报part文件下载地址
     */
    private fun sendReportPart(url: String?, offset: Int) {
        // Part 0 gets no prefix, while offset 3 sends #part03# followed by feedbackId. Unlike
        // buildUploadRequest, this does not look at multiPart.
        val part = if (offset == 0) "" else String.format("#part%02d#", offset)
        val suggestIds = "$part$feedbackId"
        ServiceLocator.getService(IFeedbackLogService::class.java)
                ?.feedLogReportReq(0L, feedbackType, suggestIds, feedbackData.getDetail(), url, null)
    }


    /**
     * 创建上传信息
     */
    private fun buildUploadRequest(triple: Triple<String, Int, String>): UploadInfo {

        val uploadFileInfos = ArrayList<UploadFileInfo>()
        //日志包
        val filePath = triple.first
        // The last path segment becomes the name given to the upload.
        val fileName = filePath.split(File.separator).lastOrNull() ?: "abc.zip"
        val fileMimeType = feedbackData.getFileMimeType() ?: "application/octet-stream"

        uploadFileInfos.add(UploadFileInfo(filePath, fileName, fileMimeType, "file"))

        //反馈文件加上part头
        val part = if (multiPart) {
            // With multiPart set, part 1 with suffix S is tagged #part01#S followed by feedbackId.
            // setReportTag writes into the shared feedbackData, so each call replaces the tag set
            // for the previous part.
            String.format("#part%02d#", triple.second)
        } else {
            ""
        }

        //反馈文件加上区间
        feedbackData.setReportTag("${part}${triple.third}$feedbackId")

        //上传需要添加nyy字段
        val params = HashMap<String, String>()
        // Computed after setReportTag has updated feedbackData for this part.
        params["nyy"] = FeedbackNyyValue.from(feedbackData).toString()

        // A report url set on feedbackData takes precedence over the default.
        return UploadInfo(feedbackData.getReportUrl() ?: REPORT_URL, uploadFileInfos, params, null)
    }

    private fun resetTempDir() {
        val tempDirFile = File(tempDir)
        // Deleting first removes whatever an earlier run left in it; mkdirs then recreates the
        // directory empty, or creates it on first use.
        if (tempDirFile.exists() && tempDirFile.isDirectory) {//如果是目录则先删除
            FeedbackFileUtils.deleteDir(tempDirFile)
        }
        tempDirFile.mkdirs()
    }

    /**
     * 把反馈图片复制到临时目录，过大的图片先缩放
     */
    private fun prepareImages(attachFileList: List<String>?): ArrayList<String>? {
        // Returns null for a null or empty list; otherwise it returns the paths of the copies that
        // succeeded, each named upload_imgN.jpg after its index.
        if (attachFileList?.isNotEmpty() == true) {
            val attachFileTemps = ArrayList<String>(attachFileList.size)
            for (i in attachFileList.indices) {
                val attachFile = File(attachFileList[i])
                val attachFileTemp = "upload_img$i.jpg"
                // Files at or above the size limit are decoded, scaled by 0.5 and saved as JPEG;
                // smaller or missing files go through a plain copy to the same name.
                if (attachFile.exists() && attachFile.length() >= FeedbackFileUtils.getImageSizeLimit()) {
                    Logger.info(TAG, "feedback image is larger then 3M, need scale to 0.5")
                    val fileBitmap = BitmapFactory.decodeFile(attachFileList[i])
                    val scaledBitmap = YYImageUtils.scaleBitmap(fileBitmap, 0.5f)
                    try {
                        val path = FeedbackFileUtils.saveBitmap(scaledBitmap, attachFileTemp, tempDir, Bitmap.CompressFormat.JPEG)
                        if (!TextUtils.isEmpty(path)) {
                            attachFileTemps.add(path)
                        }
                    } catch (e: Exception) {
                        Logger.error(TAG, "copyFeedBackImagePath", e)
                    }
                } else {
                    val target = tempDir + File.separator + attachFileTemp
                    if (FileUtils.copyFile(attachFileList[i], target)) {
                        attachFileTemps.add(target)
                    }
                }
            }
            return attachFileTemps
        }
        return null
    }

    /**
     * 从文件名中提取日期，并去掉下划线
     */
    private fun extractDateKey(logName: String): String {
        // Only the first match in the name is used; a name without one yields an empty string,
        // which every caller treats as undated.
        DATE_PATTERN.matcher(logName).apply {
            if (find()) {
                return group().replace("_", "")
            }
        }
        return ""
    }
}
