/*
 * Glide helpers: plain loads with optional rounded corners, a blurred load through the private
 * Blur transformation, and a load that reports its outcome to a listener. Blur shrinks the source,
 * runs a two-pass box blur on its pixels, and keys the disk cache by its settings.
 */
package com.dorvarex.callme.framework.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.security.MessageDigest

object GlideUtils {
    interface OnLoadResultListener {
        fun onThumbSuccess()
        fun onFailed()
        fun onSuccess()
    }

    /**
     * Loads [url] with [placeholder] (also shown on error) and corners of [radius] px. The further
     * values some callers pass ([extra]) change nothing.
     */
    fun loadImage(view: ImageView?, url: String?, placeholder: Int = 0, radius: Int = 0, vararg extra: Int) {
        // A null view makes the call a no-op.
        view ?: return
        var request = Glide.with(view).load(url).placeholder(placeholder).error(placeholder)
        if (radius > 0) request = request.transform(RoundedCorners(radius))
        request.into(view)
    }

    /** Loads [url] blurred: scaled down by [sampling], then box-blurred over [radius] px. */
    fun load(view: ImageView, url: String?, radius: Int, sampling: Int) {
        Glide.with(view).load(url).transform(Blur(radius, sampling)).into(view)
    }

    /** Reports success or failure of the load; [OnLoadResultListener.onThumbSuccess] is never called. */
    fun load(view: ImageView, url: String, listener: OnLoadResultListener) {
        Glide.with(view).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                listener.onFailed()
                // Returning false lets Glide go on to show the error drawable or the image as
                // usual.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                listener.onSuccess()
                return false
            }
        }).into(view)
    }

    private class Blur(private val radius: Int, private val sampling: Int) : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Example: 1080x720 with sampling 4 gives 270x180, and each side stays at least 1;
            // sampling must be at least 1, since 0 divides by zero.
            val w = maxOf(1, toTransform.width / sampling)
            val h = maxOf(1, toTransform.height / sampling)
            // The copy is mutable ARGB_8888, so setPixels works and each pixel is one packed int.
            val small = Bitmap.createScaledBitmap(toTransform, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
            val px = IntArray(w * h)
            small.getPixels(px, 0, w, 0, 0, w, h)
            // The radius shrinks with the image: 20 px at sampling 4 becomes 5, and it is never
            // below 1.
            val r = maxOf(1, radius / sampling)
            // The first pass runs along rows (step 1, rows w apart), the second along columns
            // (step w, columns 1 apart); the two 1-D passes together make a square box blur.
            boxBlur(px, w, h, r, 1, w)
            boxBlur(px, h, w, r, w, 1)
            small.setPixels(px, 0, w, 0, 0, w, h)
            return small
        }

        /** Averages each line of [len] pixels (step [step]) over a window of 2r+1; [lines] lines [lineStep] apart. */
        private fun boxBlur(px: IntArray, len: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
            // Each line is copied first so every average reads the values from before this pass,
            // not pixels already blurred.
            val line = IntArray(len)
            for (l in 0 until lines) {
                for (i in 0 until len) line[i] = px[l * lineStep + i * step]
                for (i in 0 until len) {
                    var a = 0; var rd = 0; var g = 0; var b = 0; var n = 0
                    // The window is clipped at the ends and n counts what it holds: with r = 5,
                    // pixel 0 averages 6 pixels and a middle pixel 11.
                    for (j in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                        val c = line[j]
                        // ushr takes alpha without sign extension; each channel is summed
                        // separately.
                        a += c ushr 24; rd += c shr 16 and 255; g += c shr 8 and 255; b += c and 255; n++
                    }
                    // Integer division rounds each channel down before repacking.
                    px[l * lineStep + i * step] = (a / n shl 24) or (rd / n shl 16) or (g / n shl 8) or (b / n)
                }
            }
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // Radius and sampling enter the cache key, so different blur settings are cached
            // apart.
            messageDigest.update("blur$radius/$sampling".toByteArray())
        }
    }
}
