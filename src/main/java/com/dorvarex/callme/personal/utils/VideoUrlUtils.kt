/*
 * Uses MediaMetadataRetriever inside an RxJava Single that does the work on the io scheduler and
 * delivers the answer on the Android main thread.
 */
package com.dorvarex.callme.personal.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.dorvarex.callme.personal.callback.GetUrlCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object VideoUrlUtils {

    /**
     * Grabs the video's first frame into a cache file off the main thread and answers the file's
     * path on the main thread; answers the url itself when no frame can be had.
     */
    fun fetch(context: Context, url: String, callback: GetUrlCallback) {
        // The file is named by url.hashCode(), so a second fetch of the same url overwrites the
        // same file, and any two urls with equal hashes share it.
        val frameFile = File(context.cacheDir, "video_frame_${url.hashCode()}.jpg")
        Single.fromCallable {
            val retriever = MediaMetadataRetriever()
            try {
                // Urls starting with http, https included, use the overload that takes headers,
                // passed here as an empty map; anything else is treated as a local path.
                if (url.startsWith("http")) retriever.setDataSource(url, HashMap()) else retriever.setDataSource(url)
                // frameAtTime with no time asks for any representative frame and may return null,
                // in which case the answer is the url.
                val frame: Bitmap = retriever.frameAtTime ?: return@fromCallable url
                FileOutputStream(frameFile).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                frameFile.absolutePath
            } catch (e: Exception) {
                // Any exception, whether from decoding or from writing the file, falls back to the
                // url, so the callback still receives a string.
                url
            } finally {
                // Runs on every path, the early return included, so the retriever's native
                // resources are always freed.
                retriever.release()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { frameUrl -> callback.getUrl(frameUrl) }
    }
}
