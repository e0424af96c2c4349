// Stand-in for the athena util SDK's file helpers.
package tv.athena.util.file

import java.io.File

object FileUtils {
    fun deleteFile(path: String): Boolean = File(path).delete()

    /** Copies [src] to [dst], creating parent dirs; false when it fails. */
    fun copyFile(src: String, dst: String): Boolean = try {
        File(src).copyTo(File(dst), overwrite = true)
        true
    } catch (e: Exception) {
        false
    }
}
