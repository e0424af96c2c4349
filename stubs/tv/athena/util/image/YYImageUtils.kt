// Stand-in for the athena util SDK's image helper.
package tv.athena.util.image

import android.graphics.Bitmap

object YYImageUtils {
    fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap = Bitmap.createScaledBitmap(
        bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
}
